/*
 * Converts camera frames from an ImageReader into opaque ARGB pixels in MainActivity.pixelBuffer,
 * cropped to the part of the camera image under the on-screen view. The three planes of each
 * accepted frame are copied into one byte array, Y then U then V. A crop region is worked out from
 * the activity's view, surface and draw geometry and written back to the activity. The crop is
 * halved until neither side exceeds a limit set by hueMode. Pixels are converted in 2x2 blocks
 * that share one chroma sample, mirrored or flipped for the front camera, and previewRunning gates
 * each conversion.
 */
package app.camera;

import android.media.Image;
import android.media.ImageReader;

import com.ralvalor.colorseparationenhancer.MainActivity;

public final class FrameConverter implements ImageReader.OnImageAvailableListener {

    public final MainActivity activity;

    public FrameConverter(MainActivity main) {
        this.activity = main;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        int buffWidth;
        MainActivity main = this.activity;
        // While previewRunning is true the reader is not drained at all. The flag is set only at
        // the end of a successful conversion, so nothing more is converted until it is false
        // again.
        if (!main.previewRunning) {
            // buffWidth caps both sides of the output: hueMode 0 allows 600, 1 allows 1200 and any
            // other value 2400.
            if (MainActivity.hueMode == 0) {
                buffWidth = 600;
            } else if (MainActivity.hueMode == 1) {
                buffWidth = 1200;
            } else {
                buffWidth = 2400;
            }
            Image image = null;
            // Any exception from acquireLatestImage is swallowed and leaves image null, so the
            // frame is simply skipped.
            try {
                image = imageReader.acquireLatestImage();
            } catch (Exception e) {
            }
            if (image != null) {
                int imageWidth = 1;
                int imageHeight = 1;
                boolean flag = true;
                // Reading the size of a closed image throws IllegalStateException. flag records
                // this so the frame is skipped, as are zero-sized images.
                try {
                    imageWidth = image.getWidth();
                    imageHeight = image.getHeight();
                } catch (IllegalStateException e) {
                    flag = false;
                }
                if (flag && imageWidth > 0 && imageHeight > 0) {
                    int yRowStride = 1;
                    int uvRowStride = 1;
                    int uvPixelStride = 1;
                    byte[] bytes = null;
                    boolean successful = false;
                    int ySize = 0;
                    int uSize = 0;
                    // The planes are copied back to back, so a U sample at plane offset i sits at
                    // bytes[ySize + i] and a V sample at bytes[ySize + uSize + i]. The U plane's
                    // strides also serve for V. Any failure leaves successful false, and the image
                    // is closed unconverted.
                    try {
                        Image.Plane yPlane = image.getPlanes()[0];
                        Image.Plane uPlane = image.getPlanes()[1];
                        Image.Plane vPlane = image.getPlanes()[2];
                        ySize = yPlane.getBuffer().remaining();
                        uSize = uPlane.getBuffer().remaining();
                        int vSize = vPlane.getBuffer().remaining();
                        bytes = new byte[ySize + uSize + vSize];
                        yPlane.getBuffer().get(bytes, 0, ySize);
                        uPlane.getBuffer().get(bytes, ySize, uSize);
                        vPlane.getBuffer().get(bytes, ySize + uSize, vSize);
                        yRowStride = yPlane.getRowStride();
                        uvRowStride = uPlane.getRowStride();
                        uvPixelStride = uPlane.getPixelStride();
                        successful = true;
                    } catch (Exception e) {
                    }
                    if (!successful) {
                        image.close();
                    } else {
                        // Map the on-screen preview area to a region of the camera image, kept at even sizes
                        if (MainActivity.sizesSwapped) {
                            // With sizes swapped the image axes cross the screen's. Image height
                            // follows the view's width and image width follows its height. Each
                            // ratio is the visible fraction of the surface on that axis times the
                            // matching image side, e.g. 0.75 of a 1080-high image gives 810.
                            main.captureSizeH = (int) (main.viewWidth / main.surfaceWidth * imageHeight);
                            // Flooring half and doubling makes every size and offset even, e.g.
                            // 811 becomes 810. Each 2x2 block shares one U/V sample, and the
                            // chroma offsets divide captureTop and captureLeft by 2.
                            main.captureSizeH = (int) (Math.floor(main.captureSizeH / 2.0f) * 2.0d);
                            if (main.captureSizeH > imageWidth) {
                                main.captureSizeH = imageHeight;
                            }
                            main.captureSizeW = (int) (main.viewHeight / main.surfaceHeight * imageWidth);
                            main.captureSizeW = (int) (Math.floor(main.captureSizeW / 2.0f) * 2.0d);
                            if (main.captureSizeW > imageWidth) {
                                main.captureSizeW = imageWidth;
                            }
                            // The drawn area's offset inside the surface, as a fraction of the
                            // view, sets the crop's edge. A negative result is clamped to 0.
                            main.captureLeft = (int) ((main.drawTop - main.surfaceTop) / main.viewHeight * main.captureSizeW);
                            main.captureLeft = (int) (Math.floor(main.captureLeft / 2.0f) * 2.0d);
                            if (main.captureLeft < 0) {
                                main.captureLeft = 0;
                            }
                            // The size shrinks two pixels at a time until the region ends inside
                            // the image, staying even. The height is handled the same way below.
                            while (main.captureLeft + main.captureSizeW > imageWidth) {
                                main.captureSizeW -= 2;
                            }
                            main.captureTop = (int) ((main.drawLeft - main.surfaceLeft) / main.viewWidth * main.captureSizeH);
                            main.captureTop = (int) (Math.floor(main.captureTop / 2.0f) * 2.0d);
                            if (main.captureTop < 0) {
                                main.captureTop = 0;
                            }
                            while (main.captureTop + main.captureSizeH > imageHeight) {
                                main.captureSizeH -= 2;
                            }
                        } else {
                            main.captureSizeH = (int) (main.viewHeight / main.surfaceHeight * imageHeight);
                            main.captureSizeH = (int) (Math.floor(main.captureSizeH / 2.0f) * 2.0d);
                            if (main.captureSizeH > imageWidth) {
                                main.captureSizeH = imageHeight;
                            }
                            main.captureSizeW = (int) (main.viewWidth / main.surfaceWidth * imageWidth);
                            main.captureSizeW = (int) (Math.floor(main.captureSizeW / 2.0f) * 2.0d);
                            if (main.captureSizeW > imageWidth) {
                                main.captureSizeW = imageWidth;
                            }
                            // Unswapped, each screen axis maps onto the same image axis, with the
                            // same even rounding, clamping and shrinking as above.
                            main.captureLeft = (int) ((main.drawLeft - main.surfaceLeft) / main.viewWidth * main.captureSizeW);
                            main.captureLeft = (int) (Math.floor(main.captureLeft / 2.0f) * 2.0d);
                            if (main.captureLeft < 0) {
                                main.captureLeft = 0;
                            }
                            while (main.captureLeft + main.captureSizeW > imageWidth) {
                                main.captureSizeW -= 2;
                            }
                            main.captureTop = (int) ((main.drawTop - main.surfaceTop) / main.viewHeight * main.captureSizeH);
                            main.captureTop = (int) (Math.floor(main.captureTop / 2.0f) * 2.0d);
                            if (main.captureTop < 0) {
                                main.captureTop = 0;
                            }
                            while (main.captureTop + main.captureSizeH > imageHeight) {
                                main.captureSizeH -= 2;
                            }
                        }
                        // These are start indices for the crop's top-left corner. Y assumes one
                        // byte per pixel, while U and V use half coordinates stepped by the chroma
                        // strides. E.g. captureTop 100, captureLeft 40, uvRowStride 960 and
                        // uvPixelStride 2 give uvOffset 50*960 + 20*2 = 48040.
                        int uvSize = uSize + ySize;
                        int uvOffset = main.captureTop / 2 * uvRowStride + main.captureLeft / 2 * uvPixelStride;
                        int uRowIndex = uvOffset + ySize;
                        int vRowIndex = uvOffset + uvSize;
                        int yRowIndex = main.captureTop * yRowStride + main.captureLeft;
                        int scale = 1;
                        // Downsample until the region fits the maximum output size
                        while (main.captureSizeW > buffWidth || main.captureSizeH > buffWidth) {
                            // Each pass halves both sides, rounds down to even and doubles scale,
                            // so the loops read every scale-th sample. E.g. a 1920-wide crop with
                            // buffWidth 600 goes to 960, then 480, ending with scale 4.
                            // captureLeft and captureTop stay unscaled, so the loop bounds count
                            // output pixels.
                            main.captureSizeW = (int) (Math.floor(((double) (main.captureSizeW / 2)) / 2.0d) * 2.0d);
                            main.captureSizeH = (int) (Math.floor(((double) (main.captureSizeH / 2)) / 2.0d) * 2.0d);
                            scale *= 2;
                        }
                        // Starts at the first index of the last output row, (H - 1) * W, and is
                        // used only for the front camera with swapped sizes.
                        int bottomRowIndex = (main.captureSizeH * main.captureSizeW) - main.captureSizeW;
                        boolean frontCamera = main.useFrontCamera;
                        int outputIndex = 0;
                        // YUV to ARGB, one 2x2 block of pixels sharing a U/V sample at a time
                        for (int row = main.captureTop; row < main.captureTop + main.captureSizeH; row += 2) {
                            int yIndex = yRowIndex;
                            int uIndex = uRowIndex;
                            int vIndex = vRowIndex;
                            for (int column = main.captureLeft; column < main.captureLeft + main.captureSizeW; column += 2) {
                                int rowWidth = main.captureSizeW;
                                // Chroma bytes are read signed. Negative values (stored 128 to
                                // 255) gain 127 and others lose 127, centering them near zero:
                                // stored 200 reads as -56 and becomes 71, stored 100 becomes -27,
                                // stored 127 becomes 0.
                                int cb = bytes[uIndex];
                                if (cb < 0) {
                                    cb += 127;
                                } else {
                                    cb -= 127;
                                }
                                int cr = bytes[vIndex];
                                if (cr < 0) {
                                    cr += 127;
                                } else {
                                    cr -= 127;
                                }
                                // All four pixels of the block share these chroma terms.
                                // Coefficients are in units of 1/1024, so adding 512 and shifting
                                // right by 10 rounds each channel.
                                int crRed = cr * 1634;
                                int cbGreen = cb * 400;
                                int crGreen = cr * 833;
                                int cbBlue = cb * 2066;

                                // A negative luma byte gets 255 added before 16 is removed. E.g.
                                // stored 116 with stored-127 chroma (cb = cr = 0) gives (100 *
                                // 1192 + 512) >> 10 = 116 for every channel, a gray pixel.
                                int y0 = bytes[yIndex];
                                if (y0 < 0) {
                                    y0 += 255;
                                }
                                y0 -= 16;
                                int y0Scaled = y0 * 1192;
                                int y0r = y0Scaled + crRed + 512 >> 10;
                                int y0g = y0Scaled - cbGreen - crGreen + 512 >> 10;
                                int y0b = y0Scaled + cbBlue + 512 >> 10;
                                // Each channel is clamped to 0..255 before packing, because strong
                                // chroma can push the sum out of byte range.
                                if (y0r < 0) {
                                    y0r = 0;
                                }
                                if (y0r > 255) {
                                    y0r = 255;
                                }
                                if (y0g < 0) {
                                    y0g = 0;
                                }
                                if (y0g > 255) {
                                    y0g = 255;
                                }
                                if (y0b < 0) {
                                    y0b = 0;
                                }
                                if (y0b > 255) {
                                    y0b = 255;
                                }
                                if (frontCamera) {
                                    if (MainActivity.sizesSwapped) {
                                        // Front camera, sizes swapped: rows are written
                                        // counting up from bottomRowIndex, which flips the image
                                        // vertically.
                                        main.pixelBuffer[outputIndex + bottomRowIndex] = y0r << 16 | 0xff000000 | y0g << 8 | y0b;
                                    } else {
                                        // Front camera, sizes not swapped: the column is
                                        // reflected within the row, giving a horizontal mirror.
                                        int mirror = rowWidth - 1 - outputIndex % rowWidth * 2;
                                        // E.g. with rowWidth 6, outputIndex 7 (row 1, column 1)
                                        // gives mirror 3 and writes index 10, which is column 4 of
                                        // the same row.
                                        main.pixelBuffer[mirror + outputIndex] = y0r << 16 | 0xff000000 | y0g << 8 | y0b;
                                    }
                                } else {
                                    // Back camera: pixels are written in source order with no
                                    // flip.
                                    main.pixelBuffer[outputIndex] = y0r << 16 | 0xff000000 | y0g << 8 | y0b;
                                }

                                // The second pixel lies scale Y bytes to the right, halfway to the
                                // next block, which steps 2 * scale.
                                int y1 = bytes[yIndex + scale];
                                if (y1 < 0) {
                                    y1 += 255;
                                }
                                y1 -= 16;
                                int y1Scaled = y1 * 1192;
                                int y1r = y1Scaled + crRed + 512 >> 10;
                                int y1g = y1Scaled - cbGreen - crGreen + 512 >> 10;
                                int y1b = y1Scaled + cbBlue + 512 >> 10;
                                if (y1r < 0) {
                                    y1r = 0;
                                }
                                if (y1r > 255) {
                                    y1r = 255;
                                }
                                if (y1g < 0) {
                                    y1g = 0;
                                }
                                if (y1g > 255) {
                                    y1g = 255;
                                }
                                if (y1b < 0) {
                                    y1b = 0;
                                }
                                if (y1b > 255) {
                                    y1b = 255;
                                }
                                if (frontCamera) {
                                    if (MainActivity.sizesSwapped) {
                                        main.pixelBuffer[outputIndex + 1 + bottomRowIndex] = y1b | (y1r << 16 | 0xff000000 | y1g << 8);
                                    } else {
                                        int outputIndex2 = outputIndex + 1;
                                        int mirror = rowWidth - 1 - outputIndex2 % rowWidth * 2;
                                        main.pixelBuffer[outputIndex2 + mirror] = y1b | (y1r << 16 | 0xff000000 | y1g << 8);
                                    }
                                } else {
                                    main.pixelBuffer[outputIndex + 1] = y1b | (y1r << 16 | 0xff000000 | y1g << 8);
                                }

                                // The lower two pixels come from scale rows further down and go
                                // one output row below. In the swapped front-camera case they go
                                // one row above instead, which completes the vertical flip.
                                int nextRowYIndex = yRowStride * scale + yIndex;
                                int y2 = bytes[nextRowYIndex];
                                if (y2 < 0) {
                                    y2 += 255;
                                }
                                y2 -= 16;
                                int y2Scaled = y2 * 1192;
                                int y2r = y2Scaled + crRed + 512 >> 10;
                                int y2g = y2Scaled - cbGreen - crGreen + 512 >> 10;
                                int y2b = y2Scaled + cbBlue + 512 >> 10;
                                if (y2r < 0) {
                                    y2r = 0;
                                }
                                if (y2r > 255) {
                                    y2r = 255;
                                }
                                if (y2g < 0) {
                                    y2g = 0;
                                }
                                if (y2g > 255) {
                                    y2g = 255;
                                }
                                if (y2b < 0) {
                                    y2b = 0;
                                }
                                if (y2b > 255) {
                                    y2b = 255;
                                }
                                if (frontCamera) {
                                    if (MainActivity.sizesSwapped) {
                                        main.pixelBuffer[outputIndex - rowWidth + bottomRowIndex] = y2b | (y2r << 16 | 0xff000000 | y2g << 8);
                                    } else {
                                        // mirror is taken from outputIndex, which has the same
                                        // column as outputIndex + rowWidth, so the lower pixel
                                        // lands in the same reflected column.
                                        int mirror = rowWidth - 1 - outputIndex % rowWidth * 2;
                                        main.pixelBuffer[outputIndex + rowWidth + mirror] = y2b | (y2r << 16 | 0xff000000 | y2g << 8);
                                    }
                                } else {
                                    main.pixelBuffer[outputIndex + rowWidth] = y2b | (y2r << 16 | 0xff000000 | y2g << 8);
                                }

                                int y3 = bytes[nextRowYIndex + scale];
                                if (y3 < 0) {
                                    y3 += 255;
                                }
                                y3 -= 16;
                                int y3Scaled = y3 * 1192;
                                int y3r = crRed + y3Scaled + 512 >> 10;
                                int y3g = y3Scaled - cbGreen - crGreen + 512 >> 10;
                                int y3b = y3Scaled + cbBlue + 512 >> 10;
                                if (y3r < 0) {
                                    y3r = 0;
                                }
                                if (y3r > 255) {
                                    y3r = 255;
                                }
                                if (y3g < 0) {
                                    y3g = 0;
                                }
                                if (y3g > 255) {
                                    y3g = 255;
                                }
                                if (y3b < 0) {
                                    y3b = 0;
                                }
                                if (y3b > 255) {
                                    y3b = 255;
                                }
                                if (frontCamera) {
                                    if (MainActivity.sizesSwapped) {
                                        main.pixelBuffer[outputIndex - rowWidth + 1 + bottomRowIndex] = y3r << 16 | 0xff000000 | y3g << 8 | y3b;
                                    } else {
                                        int outputIndex3 = outputIndex + 1;
                                        int mirror = rowWidth - 1 - outputIndex3 % rowWidth * 2;
                                        main.pixelBuffer[outputIndex3 + rowWidth + mirror] = y3r << 16 | 0xff000000 | y3g << 8 | y3b;
                                    }
                                } else {
                                    main.pixelBuffer[rowWidth + outputIndex + 1] = y3r << 16 | 0xff000000 | y3g << 8 | y3b;
                                }

                                // Repeating scale times moves Y by 2 * scale bytes and U/V by
                                // scale chroma samples, which keeps chroma aligned with the source
                                // block.
                                for (int j = 0; j < scale; j++) {
                                    yIndex += 2;
                                    uIndex += uvPixelStride;
                                    vIndex += uvPixelStride;
                                }
                                outputIndex += 2;
                            }
                            for (int j = 0; j < scale; j++) {
                                yRowIndex += yRowStride * 2;
                                uRowIndex += uvRowStride;
                                vRowIndex += uvRowStride;
                            }
                            // After captureSizeW / 2 blocks, outputIndex has moved one row. The
                            // extra rowWidth skips the row already filled by the lower pixels.
                            int rowWidth = main.captureSizeW;
                            outputIndex += rowWidth;
                            // bottomRowIndex drops four rows while outputIndex rises two. In the
                            // swapped front-camera case, pair k therefore lands on rows H-1-2k and
                            // H-2-2k: with H = 4, rows 3 and 2, then 1 and 0.
                            bottomRowIndex -= rowWidth * 4;
                        }
                        // captureSizeW and captureSizeH now hold the output dimensions of
                        // pixelBuffer, while captureLeft and captureTop stay in source image
                        // coordinates.
                        image.close();
                        // Both flags are set only after a full conversion, so skipped or failed
                        // frames leave them unchanged.
                        main.captureRequested = true;
                        main.previewRunning = true;
                    }
                }
            }
        }
    }
}
