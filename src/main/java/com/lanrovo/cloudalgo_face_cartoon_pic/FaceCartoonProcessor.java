/*
 * Runs a cloud face-cartoon filter on a Bitmap. processWithSetup prepares storage and calls
 * processBitmap. processBitmap can require a detected face, then scales and JPEG-encodes the image
 * with compressBitmap and saves it, reusing an earlier file for the same bitmap hash. It then
 * uploads the image, runs the style request through a FaceCartoonPicAlgo, and downloads the result
 * with decodeResult. Each failure it detects returns a FilterResult carrying a CloudErrorCode, and
 * processBitmap blocks its caller on file and network work.
 */
package com.lanrovo.cloudalgo_face_cartoon_pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanrovo.compoent.cloudalgo.common.CloudAlgo;
import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode;
import com.lanrovo.facedetect.FaceDetectEngine;

import cloud.valberex.FaceCartoonPicAlgo;
import eh.AlgoConfig;
import eh.FilterResult;
import eh.ActionGuard;
import eh.ImageUtils;
import eh.ProgressUtils;
import storage.api.StorageApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceCartoonProcessor {

    /**
     * Scales the bitmap to fit a box of targetLen by 2 × targetLen, long side along the long axis,
     * then JPEG-encodes it. Returns null for a null bitmap, a non-positive size or a failed close.
     */
    public static byte[] compressBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int nNewWidth; //设置新图片的宽度
        int nNewHeight; //设置新图片的高度
        int quality = 100; //JPEG 的quality参数
        int target_len = 1024 * 1024;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        nNewWidth = width;
        nNewHeight = height;

        int targetLen = ProgressUtils.getTargetLength(context);

        // sView is targetLen / targetLen, which is 1.0 for any nonzero targetLen, so the tests
        // below compare the aspect ratio against 2.
        float sView = (float) targetLen / (float) targetLen;
        float sPic = (float) width / (float) height;

        // Landscape example with targetLen 1080: 4000×3000 exceeds the limits, and sPic ≈ 1.33 is
        // not above 2, so height becomes 1080 and width (int)(1.333 × 1080) = 1440. A square image
        // takes the else branch.
        if (width > height) {
            if (width > 2 * targetLen || height > targetLen) {

                float sResult = sPic * 1.0f;
                if (sResult > 2 * sView) {
                    nNewWidth = 2 * targetLen;
                    nNewHeight = (int) (1.0f * nNewWidth / sPic);
                } else {
                    nNewHeight = targetLen;
                    nNewWidth = (int) (sPic * nNewHeight);
                }
                quality = 90;
            }
        } else {
            // Portrait example with targetLen 1080: 1000×5000 has ratio 5 > 2, so height becomes
            // 2160 and width 2160 / 5 = 432.
            if (height > 2 * targetLen || width > targetLen) {
                float sResult = (float) height / (float) width;
                if (sResult > 2 * sView) {
                    nNewHeight = 2 * targetLen;
                    nNewWidth = (int) (1.0f * nNewHeight / sResult);
                } else {
                    nNewWidth = targetLen;
                    nNewHeight = (int) (sResult * nNewWidth);
                }
                quality = 90;
            }
        }

        // Runs even when no scaling was needed, in which case the target size equals the source
        // size.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, nNewWidth, nNewHeight, false);
        // target_len is 1 MiB; quality stays 100 only when no scaling was needed and the reported
        // size is within that limit.
        if (ImageUtils.getBitmapSize(newBitmap) > target_len) {
            quality = 90;
        }

        byte[] output = null;
        if (newBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            output = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // Keeps the caller's bitmap from being recycled if the scaler hands back the same
            // object.
            if (newBitmap != bitmap) {
                newBitmap.recycle();
            }
        }

        return output;
    }


    /**
     * Records start and end times but returns the result of processWithSetup unchanged.
     */
    public static FilterResult processWithTiming(Context context, Bitmap bitmap, Boolean ifGlobal, Boolean checkFace) {
        long start = System.currentTimeMillis();
        FilterResult filterResult = processWithSetup(context, bitmap, ifGlobal, checkFace);
        long end = System.currentTimeMillis();

        return filterResult;
    }
    /**
     * @param checkFace 是否开启人脸检测
     * 调用者自行创建线程，自行决定是否要打印结果
     */
    public static FilterResult processBitmap(Context context, Bitmap bitmap, Boolean ifGlobal, Boolean checkFace) {
        // checkFace is unboxed below, so it must not be null; face detection runs before the
        // null-bitmap check.
        if (context == null) {
            Log.e("CloudFilter", "context is null");
            return new FilterResult(bitmap, false, CloudErrorCode.CONTEXT_IS_NULL);
        }

        if (checkFace) {
            int faceNumber = FaceDetectEngine.detectFaces(context, bitmap).faceCount;
            Log.e("CloudFilter", "faceNumber：" + faceNumber);
            if (faceNumber < 1) {
                return new FilterResult(bitmap, false, CloudErrorCode.FACE_DETECT_FAIL);
            }
        }

        // init() runs before the bitmap checks below, so it also runs for input that is then
        // rejected.
        CloudAlgo algo = new FaceCartoonPicAlgo(context);
        // 初始化
        algo.init();
        String filePath = "";

        long startTime = System.currentTimeMillis();

        if (bitmap == null) {
            Log.e("CloudFilter", "input bitmap is null");
            return new FilterResult(null, false, CloudErrorCode.INPUT_BITMAP_IS_NULL);
        }

        Log.e("CloudFilter", "getGenerationId:" + bitmap.getGenerationId());

        // Zero or negative dimensions are reported as FACE_DETECT_FAIL.
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            Log.e("CloudFilter", "input bitmap is bad.");
            return new FilterResult(bitmap, false, CloudErrorCode.FACE_DETECT_FAIL);
        }

        // Kept so the downloaded result can be decoded back to the input's size.
        final int oriWidth = bitmap.getWidth();
        final int oriHeight = bitmap.getHeight();

        // The hash keys ActionGuard's cache of saved JPEG paths, so a bitmap with the same hash
        // can reuse an earlier file.
        String bitmapHash = ImageUtils.getBitmapHash(bitmap);

        ActionGuard actionGuard = ActionGuard.getInstance();
        String cacheFilePath = actionGuard.getCachedPath(context, bitmapHash);

        new StringBuilder().append("cached filePath = ").append(cacheFilePath);
        // A cached path is reused only when it is non-empty and the file still exists; otherwise
        // the image is compressed, written under files/cloud/, and its path is stored under the
        // hash.
        if (TextUtils.isEmpty(cacheFilePath) || !new File(cacheFilePath).exists()) {
            byte[] byteArrays = compressBitmap(context, bitmap);
            if (byteArrays == null) {
                return new FilterResult(null, false, CloudErrorCode.BITMAP_COMPRESS_FAIL);
            }

            final File rootFile = new File(context.getFilesDir().getAbsolutePath() + "/cloud/");
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            // The name combines the start time in milliseconds and the bitmap's generation id.
            filePath = context.getFilesDir().getAbsolutePath() + "/cloud/temp_" + startTime + "_" + bitmap.getGenerationId() + ".jpg";
            new StringBuilder().append("new filePath = ").append(filePath);

            // 保存Bitmap到文件
            algo.saveImage(byteArrays, filePath);

            actionGuard.putCachedPath(context, bitmapHash, filePath);
        } else {
            filePath = cacheFilePath;
        }

        new StringBuilder().append("总耗时=").append(System.currentTimeMillis() - startTime);

        // 图片上传接口
        String imageUrl = algo.uploadImage(context, filePath);
        // A null or empty URL counts as a failed upload, and no style request is made.
        if (TextUtils.isEmpty(imageUrl)) {
            return new FilterResult(null, false, CloudErrorCode.IMAGE_UPLOAD_FAIL);
        }

        JSONObject userDefineParams = new JSONObject();
        // A JSONException is only printed, so the request goes out with whatever keys were added.
        try {
            userDefineParams.put("imageUrl", imageUrl);
            userDefineParams.put("ifGlobal", ifGlobal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The style parameters are set before execute(), and getResult() is read once after it.
        algo.setParams("face-cartoon_pic", "styleParams", userDefineParams);
        // 开始执行
        algo.execute();

        long cloudStartTime = System.currentTimeMillis();

        CloudAlgo.CloudAlgoResult cloudAlgoResult = algo.getResult();

        new StringBuilder().append("请求人脸日漫接口总耗时=").append(System.currentTimeMillis() - cloudStartTime);

        // A server error code is checked before the URL; only when there is no code does a missing
        // URL become SERVER_IS_ERROR.
        if (cloudAlgoResult.errorCode != null) {
            return new FilterResult(null, false, cloudAlgoResult.errorCode);
        }

        if (cloudAlgoResult.resultUrl == null) {
            return new FilterResult(null, false, CloudErrorCode.SERVER_IS_ERROR);
        }

        final CloudAlgo.CloudAlgoResult result = cloudAlgoResult;
        Bitmap resultBitmap = decodeResult(context, result, oriWidth, oriHeight);

        // A failed download or decode shows up as a null bitmap and is reported as
        // NETWORK_IS_ERROR.
        if (resultBitmap == null) {
            return new FilterResult(null, false, CloudErrorCode.NETWORK_IS_ERROR);
        }

        return new FilterResult(resultBitmap, true, null);
    }

    /**
     * Downloads the result image on a fresh cached thread pool through a CompletionService and
     * waits for it with get(), so the caller blocks until the single task finishes. Returns null
     * for a missing or empty URL, for any exception from the task or the wait, and when the
     * download yields nothing.
     */
    public static Bitmap decodeResult(final Context context, final CloudAlgo.CloudAlgoResult result,
                                       final int oriWidth, final int oriHeight) {
        if (result == null || result.resultUrl == null || TextUtils.isEmpty(result.resultUrl)) {
            return null;
        }

        // One slot per submitted task; the loop below writes results[i] for each future, so the
        // array length must match the number of tasks.
        final Bitmap[] results = new Bitmap[1];

        long getBitmapStartTime = System.currentTimeMillis();
        final ExecutorService threadPool = Executors.newCachedThreadPool();
        try {
            //添加在执行器中
            CompletionService<Bitmap> cs = new ExecutorCompletionService<>(threadPool);
            //添加任务
            List<Future<Bitmap>> list = new ArrayList<>();
            list.add(cs.submit(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    String styleUrl = result.resultUrl;
                    if (styleUrl != null && styleUrl.contains("http://") && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        if (AlgoConfig.getInstance().isHttpsEnabled()) {
                            styleUrl = styleUrl.replace("http://", "https://");
                        }
                    }
                    Bitmap bitmap = null;
                    new StringBuilder().append("styleUrl : ").append(styleUrl);
                    byte[] resultBytes = ImageUtils.downloadBytes(styleUrl);
                    if(resultBytes != null) {
                        // Decodes using the original width and height passed in from
                        // processBitmap.
                        bitmap = ej.BitmapDecoder.decode(resultBytes, oriWidth , oriHeight);
                    }

                    return bitmap;
                }
            }));

            for (int i = 0; i < list.size(); i++) {
                // get() blocks until the task is done; a null bitmap makes target.toString()
                // throw, the catch below handles it, and results[0] stays null.
                Bitmap target = list.get(i).get();
                new StringBuilder().append("任务result=").append(target.toString()).append("获取到结果!");
                results[i] = target;
            }

            new StringBuilder().append("list=").append(results.length);
            new StringBuilder().append("getBitmapFromResult总耗时=").append(System.currentTimeMillis() - getBitmapStartTime);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭线程（组）
            threadPool.shutdown();
        }

        return results[0];
    }


    /**
     * Initialises StorageApi and points the cloud_algo storage item at app_data before processing;
     * on failure it attaches the input bitmap through setOriginalBitmap before returning.
     */
    public static FilterResult processWithSetup(Context context, Bitmap bitmap, Boolean ifGlobal, Boolean checkFace) {
        StorageApi.Companion.initStorage(context);
        StorageApi.Companion.getStorageItem("cloud_algo").setDirectory("app_data");
        FilterResult result = processBitmap(context, bitmap, ifGlobal, checkFace);
        if (!result.isSuccess()) {
            result.setOriginalBitmap(bitmap);
        }

        return result;
    }
}
