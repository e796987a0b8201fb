// Stand-in for the barcode scanner library's view finder interface (no camera here).
package me.dm7.barcodescanner.core;

public interface IViewFinder {
}
