/*
 * Compresses strings into raw LZ4 blocks and expands such blocks back into UTF-8 strings. The
 * shared factory is set on the first getInstance call and again on every compression, so
 * decompression relies on one of those having run first.
 */
package com.valrorel.sdk.overseassdk.commom;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;
import net.jpountz.lz4.LZ4FrameInputStream;
import net.jpountz.lz4.LZ4SafeDecompressor;

public class FlowLZ4Utils {
    private  static FlowLZ4Utils instance = new FlowLZ4Utils();

    private static LZ4Factory lz4Factory =null;


    private static String TAG = "[FlowLZ4Utils]";
    public static FlowLZ4Utils getInstance() {

        if(lz4Factory==null){
            lz4Factory = LZ4Factory.safeInstance();
        }
        return  instance;
    }
    /**
     * Encodes the text as UTF-8 and sizes a buffer with the worst-case bound. It then trims the
     * buffer to the bytes actually written. Any failure returns an empty array.
     */
    public byte[] lz4CompressorData(String data){
        try {
            //需要压缩的数据的二进制
            byte[] binaryData = data.getBytes(StandardCharsets.UTF_8);
            LogUtil.d(TAG+"data length:"+binaryData.length );
            lz4Factory = LZ4Factory.safeInstance();
            // 创建LZ4压缩器
            LZ4Compressor compressor = lz4Factory.fastCompressor();

            // 压缩数据
            int decompressedLength = binaryData.length;
            byte[] compressedBytes = new byte[compressor.maxCompressedLength(decompressedLength)];
            int compressedSize = compressor.compress(binaryData, 0, binaryData.length, compressedBytes, 0, compressedBytes.length);

            // 得到压缩后的编码结果
            byte[] compressedData = Arrays.copyOf(compressedBytes, compressedSize);
            return  compressedData;
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return  new byte[]{};
    }


    /**
     * Expects a raw block with no frame header, as lz4CompressorData produces. Output is capped at
     * 16 times the input: 100 compressed bytes allow up to 1600 bytes of text. Anything larger
     * fails, is logged and returns "".
     */
    public String lz4Decompressor(byte[] compressedData) {
        try {
            // 创建 LZ4 解压缩器
            LZ4SafeDecompressor decompressor = lz4Factory.safeDecompressor();
            // 设定解压后的数据大小
            int originalSize = compressedData.length * 16;
            byte[] decompressedBytes = new byte[originalSize];
            // 进行解压
            byte[] decompressedData = decompressor.decompress(Arrays.copyOf(compressedData, compressedData.length),originalSize);
            String resultString = new String( decompressedData, StandardCharsets.UTF_8);
            return  resultString;
        }catch (Throwable e){
            e.printStackTrace();
            LogUtil.e("lz4Decompressor解压异常",e);
        }
        return  "";
    }
    public String lz4Decompressor(String srcFilePath, int fileSize){
        try (FileInputStream in = new FileInputStream(new File(srcFilePath))) {
            byte[] ba =new byte[fileSize];
            // 创建 LZ4FrameInputStream 对象，用于从压缩文件中读取数据
            LZ4FrameInputStream lz4InputStream = new LZ4FrameInputStream(in);
            // 读取压缩文件中的字节数据，
            lz4InputStream.read(ba);

            // 关闭 LZ4FrameInputStream 对象
            lz4InputStream.close();
        }catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("lz4Decompressor解压异常",e);
        }

        return "";
    }


}
