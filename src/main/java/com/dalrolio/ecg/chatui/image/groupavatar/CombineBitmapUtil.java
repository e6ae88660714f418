/*
 * Static helpers that convert between encoded bytes and Bitmaps, and draw an array of bitmaps into
 * one square tile. combineBitmap picks fixed slot positions from the array length, with layouts
 * for two through nine, then draws each scaled bitmap at its slot on a new ARGB_8888 canvas.
 * bytes2Bitmap and bitmap2Bytes are the decode and PNG-encode steps used around it.
 */
package com.dalrolio.ecg.chatui.image.groupavatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CombineBitmapUtil {


    public static Bitmap bytes2Bitmap(byte[] bytes){
        // Null or empty input returns null instead of calling the decoder; BitmapFactory itself
        // also returns null for data it cannot decode.
        if(bytes != null && bytes.length>0){
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }else{
            return null;
        }
    }

    public static byte[] bitmap2Bytes(Bitmap bmp){
        byte[] result = null;
        if(bmp != null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG,100,baos);
            result = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 绘制Bitmap
     * @param containerSize 容器大小
     * @param cellSize 单个格子大小
     * @param padding  间隙
     * @param backgroundColor 背景色
     */
    public static Bitmap combineBitmap(int containerSize, int cellSize, int padding, int backgroundColor, Bitmap[] bitmaps){
        // The canvas is square, with containerSize on each side.
        Bitmap bitmap = Bitmap.createBitmap(containerSize, containerSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        Bitmap scaleBitmap;
        int length = bitmaps.length;
        for (int i = 0; i < length; i++) {
            // A null slot is skipped, leaving the background showing there.
            if(bitmaps[i] == null)continue;
            if(length == 2){
                // With two avatars each source keeps only its middle half of width; for example a
                // 200-wide source is cut to x 50 through 150 at full height, then stretched to
                // cellSize by 2*cellSize so two tall strips sit side by side.
                Bitmap halfSrcBitmap = Bitmap.createBitmap(bitmaps[i], bitmaps[i].getWidth() / 4, 0, bitmaps[i].getWidth() / 2, bitmaps[i].getHeight(), null, true);
                scaleBitmap = Bitmap.createScaledBitmap(halfSrcBitmap, cellSize, cellSize * 2, true);
            }else{
                scaleBitmap = Bitmap.createScaledBitmap(bitmaps[i], cellSize, cellSize, true);
            }
            // The default 0,0 position is used for a single bitmap and for any count outside two
            // to nine.
            float left = 0f;
            float top = 0f;
            if(length == 2){
                if(i != 0){
                    left = cellSize;
                }
            }else if(length == 3){
                if(i == 0){
                    // Three avatars: the first is centred on the top row, and the others fill the
                    // second row; for example container 120, cell 60 and padding 0 give (30,0),
                    // (0,60) and (60,60).
                    left = ( containerSize - cellSize) / 2f;
                    top = padding;
                }else{
                    left =( i-1)*(cellSize + padding) + padding;
                    top = padding*2 + cellSize;
                }

            }else if(length == 4){
                // Four avatars form a 2x2 grid; the column comes from i%2 and the row from whether
                // i is below 2.
                left = i%2 *( cellSize + padding) + padding;
                if(i<2){
                    top = padding;
                }else{
                    top = padding*2 + cellSize;
                }
            }else if(length == 5){
                if(i == 0){
                    // Five avatars: two are centred in the upper half and three sit on a row
                    // starting just below the midline.
                    left = ( containerSize - 2*cellSize - padding) / 2f;
                    top = left;
                }else if(i == 1){
                    left = ( containerSize + padding ) / 2f;
                    top =( containerSize - 2*cellSize - padding) / 2f;
                }else if(i>1){
                    left = (i-2 )*( cellSize + padding) + padding;
                    top = (containerSize + padding ) / 2f;
                }

            }else if(length == 6){
                // Six avatars: two rows of three, with the block centred vertically.
                left = i%3*( cellSize + padding) + padding;
                if(i<3){
                    top = ( containerSize - 2*cellSize - padding) / 2f;
                }else{
                    top =( containerSize + padding ) / 2f;
                }
            }else if(length == 7){
                if(i == 0){
                    // Seven avatars: one centred on top, then two rows of three.
                    left = ( containerSize - cellSize) / 2f;
                    top = padding;
                }else if(i<4){
                    left =( i-1)*(cellSize + padding) + padding;
                    top = padding*2 + cellSize;

                }else{
                    left =( i-4)*(cellSize + padding) + padding;
                    top = padding + (cellSize + padding) * 2;
                }

            }else if(length == 8){
                if(i == 0){
                    // Eight avatars: two centred on top, then two rows of three.
                    left = ( containerSize - 2*cellSize - padding) / 2f;
                    top = padding;
                }else if(i == 1){
                    left = ( containerSize + padding ) / 2f;
                    top =padding;
                }else if(i<5){
                    left = (i-2 )*( cellSize + padding) + padding;
                    top = padding*2 + cellSize;
                }else {
                    left = (i-5 )*( cellSize + padding) + padding;
                    top = padding + (cellSize + padding) * 2;
                }

            }else if(length == 9){
                // Nine avatars form a 3x3 grid.
                left = i%3*( cellSize + padding) + padding;
                if(i<3){
                    top = padding;
                }else if(i<6){
                    top = padding*2 + cellSize;
                }else{
                    top = padding + (cellSize + padding) * 2;
                }
            }

            canvas.drawBitmap(scaleBitmap, left, top, null);

        }

        return bitmap;
    }


}
