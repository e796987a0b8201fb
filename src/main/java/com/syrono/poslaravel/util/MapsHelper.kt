/*
 * Asks the user for fine location permission when it has not yet been granted, and does nothing
 * when it already has been.
 */
package com.syrono.poslaravel.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.jalleza.pos.data.Constant

class MapsHelper {
     companion object{
         fun permissionMap(context: Context, activity: Activity){
             if (ActivityCompat.checkSelfPermission(
                     context,
                     Manifest.permission.ACCESS_FINE_LOCATION
                 ) != PackageManager.PERMISSION_GRANTED
             ) {
                 // The answer arrives later in the activity's onRequestPermissionsResult under
                 // Constant.LOCATION_PERMISSION_REQUEST_CODE, so callers cannot assume the
                 // permission is granted once this returns.
                 ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), Constant.LOCATION_PERMISSION_REQUEST_CODE)
                 return
             }
         }
     }
}
