/*
 * Loads the cart list for PosActivity. Constructing it immediately calls view.initActivity, so the
 * view must have its layout set first. listPos turns the loading indicator on, fetches through
 * ApiService.endpoint, turns the indicator off on either outcome and passes a successful body to
 * onResultPos.
 */
package com.jalleza.pos.activity.pos

import com.jalleza.pos.data.model.pos.ResponsePosList
import com.jalleza.pos.network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PosPresenter( val view: PosContract.View) : PosContract.Presenter  {


    /**
     * Runs during the view's onCreate, because PosActivity constructs this presenter there.
     */
    init {
        view.initActivity()
    }



    override fun listPos(
            id_store: String,
            id_user: String
    ) {
        view.onLoadingPos(true)



        ApiService.endpoint.listPos( id_store,id_user).enqueue(object : Callback<ResponsePosList> {

            override fun onFailure(call: Call<ResponsePosList>, t: Throwable) {
                view.onLoadingPos(false)

            }

            override fun onResponse(call: Call<ResponsePosList>, response: Response<ResponsePosList>) {
                view.onLoadingPos(false)

                // A non-success response only stops the spinner, and the current rows stay as they
                // are.
                if(response.isSuccessful){
                    val responsePos = response.body()!!
                    view.onResultPos(responsePos)
                }
            }
               })
        }
        }
