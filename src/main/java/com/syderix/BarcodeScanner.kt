/*
 * An activity that shows a camera preview and runs its frames through a Google Mobile Vision
 * barcode detector. A second, transparent SurfaceView above the preview gets a dimmed mask with a
 * clear scanning window. onCreate builds the detector, attaches a BarcodeProcessor and sets this
 * activity as its result listener, then builds a CameraSource sized to the display. Both surfaces
 * report to the same callbacks: surfaceCreated draws the window when the overlay appears and
 * starts the camera when the preview appears.
 */
package com.syderix

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.TextView
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.selretix.qliqsign.R

class BarcodeScanner : androidx.appcompat.app.AppCompatActivity(), SurfaceHolder.Callback, BarcodeProcessor.ResultListener {
    private lateinit var barcodeDetectorProcessor: Detector.Processor<Barcode>
    private lateinit var barcodeDetector: BarcodeDetector
    private lateinit var surfaceView: SurfaceView
    private lateinit var overlay: SurfaceView
    private lateinit var cameraSource: CameraSource
    private lateinit var barcodeText: TextView

    /**
     * Filled by getSize in onCreate, then used for the camera preview size and for the window
     * insets.
     */
    private var screenSize: Point = Point()
    private var scanRect: Rect = Rect()
    /**
     * Stays Barcode unless the "type" intent extra holds a ScanType.
     */
    private var scanType: ScanType = ScanType.Barcode

    private fun copyRect(rect: Rect): Rect {
        return Rect(rect.left, rect.top, rect.right, rect.bottom)
    }

    /**
     * Starts from the overlay's surface frame and insets it. With a 1080x1920 screen and frame,
     * Barcode gives a full-width band from 640 to 1280, and QRCode gives left 135, top 240, right
     * 945, bottom 1680.
     */
    private fun computeScanRect(type: ScanType): Rect {
        val frameRect = overlay.holder.surfaceFrame
        val result = copyRect(frameRect)
        // Integer division gives whole-number ratios. When the frame matches the screen, both are
        // 1, so bottom and right are left at the frame edge before the inset.
        val heighRatio = screenSize.y / result.height()
        val widthRatio = screenSize.x / result.width()
        when (type) {
            ScanType.Barcode -> {
                result.top += screenSize.y / 3
                result.bottom *= heighRatio
                result.bottom -= screenSize.y / 3
            }
            ScanType.QRCode -> {
                result.left += screenSize.x / 8
                result.top += screenSize.y / 8
                result.right *= widthRatio
                result.right -= screenSize.x / 8
                result.bottom *= heighRatio
                result.bottom -= screenSize.y / 8
            }
        }
        return result
    }

    /**
     * A null completion leaves the OK button only dismissing the dialog.
     */
    private fun showAlert(message: String, completion: (() -> Unit)? = null) {
        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(this)
        alertDialog.setMessage(message).setPositiveButton("OK", CompletionClickListener(completion))
        alertDialog.show()
    }

    /**
     * Returns without drawing if the canvas cannot be locked. Otherwise it clears the surface,
     * fills it with 30% black and cuts drawRect back to fully clear with the CLEAR transfer mode,
     * then draws the barcode image over it.
     */
    private fun drawOverlay(holder: SurfaceHolder, drawRect: Rect?) {
        val canvas: Canvas = holder.lockCanvas() ?: return
        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
        if (drawRect != null) {
            val barcodePaint = Paint(Paint.ANTI_ALIAS_FLAG)
            barcodePaint.color = resources.getColor(android.R.color.black)
            barcodePaint.alpha = (255 * 0.3).toInt()
            barcodePaint.style = Paint.Style.FILL
            canvas.drawPaint(barcodePaint)
            barcodePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            canvas.drawRect(drawRect, barcodePaint)
            val originalBitmap = BitmapFactory.decodeResource(resources, R.drawable.barcode)
            // The copy is mutable because setHeight and setWidth need a mutable bitmap.
            val bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true)
            if (Build.VERSION.SDK_INT >= 19) {
                // Each side is capped at half the window. For a 640-pixel-high window, a
                // 400-pixel-high bitmap becomes 320. These calls change the bitmap's dimensions
                // rather than scaling its image.
                if ((drawRect.height() / 2) < bitmap.height) {
                    bitmap.setHeight(drawRect.height() / 2)
                }
                if ((drawRect.width() / 2) < bitmap.width) {
                    bitmap.setWidth(drawRect.width() / 2)
                }
            }
            canvas.drawColor(Color.TRANSPARENT)
            val paint = Paint()
            paint.alpha = (255 * 0.5).toInt()
            val x: Float = drawRect.left.toFloat()
            val y: Float = drawRect.top.toFloat()
            // The image is offset from the window's top-left corner by half its own capped size.
            canvas.drawBitmap(bitmap, x + (bitmap.width / 2), y + (bitmap.height / 2), paint)
            holder.unlockCanvasAndPost(canvas)
        } else {
            Log.e("BARCODE ERROR", "NO RECT")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_barcode_camera)
        barcodeDetector = BarcodeDetector.Builder(applicationContext).build()
        barcodeDetectorProcessor = BarcodeProcessor()
        barcodeDetector.setProcessor(barcodeDetectorProcessor)
        surfaceView = this.findViewById(R.id.surfaceView)
        overlay = this.findViewById(R.id.overlay)
        barcodeText = this.findViewById(R.id.barcodeText)
        // Puts the overlay above the preview surface, and the transparent format lets the preview
        // show through.
        overlay.setZOrderMediaOverlay(true)
        overlay.holder.setFormat(PixelFormat.TRANSPARENT)
        overlay.holder.addCallback(this)
        windowManager.defaultDisplay.getSize(screenSize)
        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setRequestedPreviewSize(screenSize.x, screenSize.y)
            .setAutoFocusEnabled(true)
            .build()
        surfaceView.holder.addCallback(this)
        (barcodeDetectorProcessor as BarcodeProcessor).setResultListener(this)
        // as? gives null for a missing or wrong-typed extra, so the default is kept.
        val type = intent.getSerializableExtra("type") as? ScanType
        if (type != null) {
            this.scanType = type
        }
    }

    @SuppressLint("MissingPermission")
    override fun surfaceCreated(holder: SurfaceHolder) {
        // Both surfaces register this callback, so the holder decides whether to draw the window
        // or start the camera.
        if (holder == this.overlay.holder) {
            scanRect = computeScanRect(scanType)
            runOnUiThread(object : Runnable {
                override fun run() {
                    drawOverlay(overlay.holder, scanRect)
                }
            })
            return
        }
        // Any exception from starting the camera is shown to the user as an alert.
        try {
            cameraSource.start(surfaceView.holder)
        } catch (e: Exception) {
            showAlert("Error. " + e.localizedMessage)
        }
    }

    /**
     * Runs when either surface is destroyed, so losing the overlay stops the camera too.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        cameraSource.stop()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun onDestroy() {
        cameraSource.release()
        super.onDestroy()
    }

    companion object Statics

    /**
     * Wraps the optional completion as a click listener and ignores the dialog and button
     * arguments.
     */
    private class CompletionClickListener(private val completion: (() -> Unit)?) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            completion?.invoke()
        }
    }
}
