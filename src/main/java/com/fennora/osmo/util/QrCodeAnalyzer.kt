package com.fennora.osmo.util

import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

/**
 * Opts in because reading the media image from the proxy is an experimental CameraX API.
 */
@ExperimentalGetImage
class QrCodeAnalyzer(
  private val onQrCodesDetected: (qrCodes: List<Barcode>) -> Unit
) : ImageAnalysis.Analyzer {
  // The scanner accepts only QR and Aztec codes, and one client, built at the first frame, is
  // shared by every frame.
  private val scanner by lazy {
    BarcodeScanning.getClient(
      BarcodeScannerOptions.Builder()
        .setBarcodeFormats(Barcode.FORMAT_QR_CODE, Barcode.FORMAT_AZTEC)
        .build()
    )
  }

  override fun analyze(image: ImageProxy) {

    val mediaImage = image.image
    if (mediaImage != null) {
      // Passing the rotation lets ML Kit read codes in tilted frames.
      val inputImage = InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees)
      val result = scanner.process(inputImage)
        .addOnSuccessListener { barcodes ->
          onQrCodesDetected(barcodes)
          for (barcode in barcodes) {
            val rawValue = barcode.rawValue
            val valueType = barcode.valueType
          }
          // Images are released only once the scanner is done with them
          mediaImage.close()
          image.close()
        }
        .addOnFailureListener {
          // The failure path closes the frame too; CameraX sends no new frame until this one is
          // closed.
          mediaImage.close()
          image.close()
        }
    } else {
      image.close()
    }
  }
}
