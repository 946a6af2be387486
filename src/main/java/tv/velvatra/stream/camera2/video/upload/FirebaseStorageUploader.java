package tv.velvatra.stream.camera2.video.upload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import io.sentry.Sentry;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.velvatra.stream.firebase.FirebaseInstanceSingleton;

/**
 * Class responsible to handle the upload of a file to a given firebase's storage path/address
 */
public class FirebaseStorageUploader {
    private static final String TAG = "tv.velvatra.stream.camera2.video.upload.FirebaseStorageUploader";
    private static final int MAX_UPLOAD_RETRIES = 3;
    private final StorageReference storageRef;
    private UploadTask uploadTask;
    StorageMetadata noCacheMetadata;
    /**
     * Retries made so far for each file whose upload keeps failing
     */
    private final Map<Uri, Integer> uploadRetries = new ConcurrentHashMap<>();

    /**
     * FirebaseStorageUploader constructor
     *
     * @param context        context used to obtain the firebase app
     * @param storageAddress storage bucket address
     * @param fileName       child folder under the root folder
     * @param rootFolder     storage folder
     */
    public FirebaseStorageUploader(Context context, String storageAddress, String fileName, String rootFolder) {
        String folder = rootFolder;
        // A null or empty root folder becomes "", so the path is built from fileName alone.
        if (TextUtils.isEmpty(rootFolder)) {
            folder = "";
        }

        storageRef = FirebaseStorage.getInstance(FirebaseInstanceSingleton.getInstance(context).getApp(), "gs://" + storageAddress)
                .getReference().child(folder).child(fileName);

        // Only applied to names containing ".m3u8" (see uploadObjectFromURI). Media chunks keep
        // default caching.
        noCacheMetadata =
                new StorageMetadata.Builder()
                        .setCacheControl("no-cache,max-age=0")
                        .build();
        Log.d(TAG, "FirebaseStorageUploader: storageRef: " + storageRef);
    }

    /**
     * Method used to upload a local {@link File} object
     *
     * @param outputFileName           the name of the file
     * @param file                     a local file to be stored on firebase storage
     * @param uploadCompletedCallBack  the callback used when  the job has been completed or not
     * @param onProgressListener the listener to for monitoring the progress
     */
    public void uploadObject(String outputFileName, File file, @Nullable IUploadCompleted uploadCompletedCallBack,
                             @Nullable OnProgressListener<UploadTask.TaskSnapshot> onProgressListener) {
        // A missing file is skipped silently: no callback fires and no upload is started.
        if (!file.exists()) {
            return;
        }
        Uri fileUri = Uri.fromFile(file);
        uploadObjectFromURI(outputFileName, fileUri, uploadCompletedCallBack, onProgressListener);
    }

    /**
     * Method used to upload a file given by its {@link Uri}
     *
     * @param outputFileName the name of the file
     * @param fileURI        the file {@link Uri}
     * @param onProgressListener the listener to for monitoring the progress
     */
    public void uploadObjectFromURI(String outputFileName, Uri fileURI,
                                    @Nullable IUploadCompleted uploadCompletedCallBack,
                                    @Nullable OnProgressListener<UploadTask.TaskSnapshot> onProgressListener) {
        try {
            Log.d(TAG, "Upload file " + fileURI.getPath());

            // The object key is storageRef/outputFileName. Uploading the same name again targets
            // the same object.
            StorageReference fileRef = storageRef.child(outputFileName);

            if (outputFileName.contains(".m3u8")) {
                uploadTask = fileRef.putFile(fileURI, noCacheMetadata);
            } else {
                uploadTask = fileRef.putFile(fileURI);
            }
            // The listeners act on this upload, whichever upload the field holds by then.
            final UploadTask currentTask = uploadTask;
            uploadTask.addOnFailureListener(new OnFailureListener() {

                @Override
                public void onFailure(@androidx.annotation.NonNull Exception exception) {
                    Log.e(TAG, outputFileName + " :: " + exception.getMessage());
                    currentTask.cancel();
                    handleUploadException(exception, outputFileName, fileURI, uploadCompletedCallBack, onProgressListener);
                    Sentry.captureException(exception);
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Log.d(TAG, "Upload success " + outputFileName);
                    uploadRetries.remove(fileURI);
                    if (uploadCompletedCallBack != null) {

                        // The callback gets a File built from the URI path. For a file URI from
                        // uploadObject this is the original local file.
                        File completedFile = new File(fileURI.getPath());
                        uploadCompletedCallBack.onUploadCompleted(completedFile);
                    }
                }
            });

            if (onProgressListener != null) {
                uploadTask.addOnProgressListener(onProgressListener);
            } else {
                uploadTask.addOnProgressListener(taskSnapshot -> {
                    // Total bytes can be 0 before the size is known, and the percentage would then
                    // divide by zero. Example: 512 of 2048 bytes logs 25.
                    if (taskSnapshot.getTotalByteCount() != 0)
                        Log.d(TAG, "Upload Progress: " + taskSnapshot.getBytesTransferred() * 100 / taskSnapshot.getTotalByteCount());
                });
            }
        } catch (Exception exception) {
            handleUploadException(exception, outputFileName, fileURI, uploadCompletedCallBack, onProgressListener);
            Sentry.captureException(exception);
        }
    }


    /**
     * Interruption for the upload task
     */
    public void cancelUploadTask() {
        // Only the latest upload is reachable here, because each upload replaces the field.
        if (uploadTask != null) {
            uploadTask.cancel();
        }
    }



    private void handleUploadException(Exception exception, String outputFileName, Uri fileURI,
                                       @Nullable IUploadCompleted uploadCompletedCallBack,
                                       @Nullable OnProgressListener<UploadTask.TaskSnapshot> onProgressListener) {
        Log.e(TAG, "FirebaseStorageUploader: handleUploadException: " + exception.getMessage());
        // Retries only when a cause exists and its class is exactly FileNotFoundException's
        // opposite: an exact FileNotFoundException stops, while subclasses of it retry. Each retry
        // starts a fresh upload with the same arguments, at most MAX_UPLOAD_RETRIES times for a
        // file. An upload that is not retried is reported to the caller as failed.
        Integer retries = uploadRetries.get(fileURI);
        int retried = retries == null ? 0 : retries;
        if (exception.getCause() == null || exception.getCause().getClass() == FileNotFoundException.class
                || retried >= MAX_UPLOAD_RETRIES) {
            uploadRetries.remove(fileURI);
            if (uploadCompletedCallBack != null) {
                uploadCompletedCallBack.onUploadFailed(new File(fileURI.getPath()));
            }
            return;
        }

        uploadRetries.put(fileURI, retried + 1);
        uploadObjectFromURI(outputFileName, fileURI, uploadCompletedCallBack, onProgressListener);
    }
}
