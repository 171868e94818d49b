/*
 * Previews a video file given by path, with its thumbnail as a blurred backdrop, and lets the user
 * play it, save a copy to storage or send it to the server. start() packs the paths, reference,
 * type and format into the intent, and onCreate reads them back, styles the buttons from the theme
 * and feature config, and routes every button click to onClick. Saving stores pending callbacks in
 * permissionRequest, and onRequestPermissionsResult runs or clears them before SaveVideoTask
 * copies the file off the main thread. Sending either uploads a rendition directly or first asks
 * the permission_upload endpoint, and uploadVideo sends a multipart request. The progress dialog
 * fields and the playing flag are shared between the click handlers, the background tasks and back
 * handling.
 */
package com.prinorix.videorecording.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prinorix.app.App;
import com.prinorix.config.ConfigManager;
import com.prinorix.config.model.Endpoint;
import com.prinorix.config.model.Features;
import com.prinorix.config.model.Section;
import com.prinorix.config.model.Theme;
import com.prinorix.entity.ContentItem;
import com.prinorix.entity.EntityUtils;
import com.prinorix.entity.VideoReference;
import com.prinorix.entity.media.MediaFile;
import com.prinorix.entity.upload.UploadRequest;
import com.prinorix.network.ApiService;
import com.prinorix.network.ApiServiceImpl;
import com.prinorix.network.model.UploadPermission;
import com.prinorix.network.request.MultipartRequest;
import com.prinorix.network.request.Request;
import com.prinorix.network.request.SimpleResponseHandler;
import com.prinorix.network.request.TypedResponseHandler;
import com.prinorix.recording.ApprovalContinueListener;
import com.prinorix.recording.RecordFormat;
import com.prinorix.recording.RecordType;
import com.prinorix.recording.RenditionUploadCallback;
import com.prinorix.recording.UploadPermissionCallback;
import com.prinorix.recording.VideoUploadCallback;
import com.prinorix.ui.BaseActivity;
import com.prinorix.ui.screens.media.MediaRow;
import com.prinorix.ui.view.custom.CodesButton;
import com.prinorix.util.ColorUtils;
import com.prinorix.util.PermissionRequest;
import com.prinorix.util.TextStyles;
import com.prinorix.util.ViewUtils;
import com.sydevan.tv.R;

import eightbitlab.com.blurview.BlurView;

import f.o.a.a.i_2;

import h.a.j0.p0;
import h.a.j0.q0;
import h.a.j0.s2;
import h.a.j0.w1;
import h.a.s;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only the first character of each entry is compared by filenameFilter, so every entry here
     * must be a single character.
     */
    public static final String[] INVALID_FILENAME_CHARS = { "/", "\n", "\r", "\t", "\0", "\f", "`", "?",
            "*", "\\", "<", ">", "|", "\"", ":" };

    /**
     * The extra keys set here are the exact keys onCreate reads back, so renaming one side alone
     * leaves that field null.
     */
    public static void start(Activity activityContext, String videoPath, String thumbPath, RecordType recordType,
                             RecordFormat recordFormat, VideoReference videoReference, int requestCode) {
        Intent intent = new Intent(activityContext, VideoPreviewActivity.class)
                .putExtra("video_path", videoPath)
                .putExtra("thumb_path", thumbPath)
                .putExtra("video_reference", videoReference)
                .putExtra("record_type", recordType)
                .putExtra("record_format", recordFormat);
        activityContext.startActivityForResult(intent, requestCode);
    }

    public String videoPath;
    public String thumbPath;
    public VideoView videoView;
    public TextStyles.Style buttonStyle;
    public TextStyles.Style titleStyle;
    public int buttonMarginLeft;
    public int buttonMarginTop;
    public int buttonMarginRight;
    public int buttonMarginBottom;
    public int buttonTextColor;
    public boolean lightTheme;
    public ImageView playButton, pauseButton, rewindButton, thumbView;
    public ProgressDialog uploadProgressDialog, saveProgressDialog;
    public boolean playing;
    public VideoReference videoReference;
    public View blurBackground;
    public RecordType recordType = RecordType.NONE;
    public RecordFormat recordFormat = RecordFormat.WIDESCREEN;
    public EditText videoNameInput;
    public EditText descriptionInput;
    public s<Theme> settings = ConfigManager.getTheme();
    public boolean uploadInProgress = false;
    public boolean requiresApproval;
    public PermissionRequest permissionRequest = new PermissionRequest();
    public AlertDialog approvalDialog = null;
    /**
     * Rejects a whole inserted chunk if any of its characters is listed in INVALID_FILENAME_CHARS:
     * returning "" drops the chunk, and returning null keeps it. For example, pasting "a/b"
     * inserts nothing, while typing "ab" is kept.
     */
    public InputFilter filenameFilter = (source, start, end, dest, destStart, destEnd) -> {
        for (int index = start; index < end; index++) {
            for (String invalid : INVALID_FILENAME_CHARS) {
                if (source.charAt(index) == invalid.charAt(0)) {
                    return "";
                }
            }
        }
        return null;
    };

    /**
     * The early return stops a second dialog stacking on one already showing. Because the dialog
     * is not cancelable, it closes only through Cancel, which does nothing else, or Continue,
     * which hands the permission details to ApprovalContinueListener.
     */
    public final void showApprovalDialog(UploadPermission.Details permission) {
        if (approvalDialog != null && approvalDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hey);
        builder.setMessage(R.string.need_parent_approval);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {

        });
        builder.setNeutralButton(R.string._continue, new ApprovalContinueListener(this, permission));
        builder.setCancelable(false);
        approvalDialog = builder.create();
        approvalDialog.show();
    }

    /**
     * True when approval is not required at all, or for a rendition by a non-parent account in any
     * format other than widescreen. When true, the home button is hidden and both text inputs are
     * made invisible. For example, with requiresApproval false, the result is true whatever the
     * record type.
     */
    public final boolean needsApproval() {
        return !requiresApproval || (recordType == RecordType.RENDITION
                && !App.instance.services.account().isParent()
                && recordFormat != RecordFormat.WIDESCREEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        recordType = (RecordType) getIntent().getSerializableExtra("record_type");
        recordFormat = (RecordFormat) getIntent().getSerializableExtra("record_format");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        buttonTextColor = settings.f(Theme::getButtonTextColor).j(0);
        buttonMarginLeft = settings.f(Theme::getButtonMarginLeft).j(0);
        buttonMarginTop = settings.f(Theme::getButtonMarginTop).j(0);
        buttonMarginRight = settings.f(Theme::getButtonMarginRight).j(0);
        buttonMarginBottom = settings.f(Theme::getButtonMarginBottom).j(0);
        lightTheme = settings.f(Theme::isLightTheme).j(false);
        requiresApproval = ConfigManager.getFeatures().f(Features::isApprovalRequired).j(false);
        buttonStyle = App.instance.services.textStyles().button();
        titleStyle = App.instance.services.textStyles().title();
        videoPath = getIntent().getStringExtra("video_path");
        videoReference = (VideoReference) getIntent().getSerializableExtra("video_reference");
        thumbPath = getIntent().getStringExtra("thumb_path");

        // finish() only schedules closing, so setup continues for an empty path. Only a null path
        // stops at the later check before the video is loaded.
        if (TextUtils.isEmpty(videoPath)) {
            finish();
        }

        videoView = findViewById(R.id.video_preview);
        videoNameInput = findViewById(R.id.et_video_name);
        descriptionInput = findViewById(R.id.et_video_description);

        CodesButton homeButton = findViewById(R.id.btn_home);
        styleButton(homeButton);
        CodesButton saveButton = findViewById(R.id.btn_save);
        styleButton(saveButton);
        // The save button is visible only when the video-save feature is enabled, and otherwise
        // takes no layout space.
        saveButton.setVisibility(ConfigManager.getFeatures().f(Features::isVideoSaveEnabled)
                .f(enabled -> enabled ? View.VISIBLE : View.GONE)
                .j(View.GONE)
        );
        CodesButton sendButton = findViewById(R.id.btn_send);
        styleButton(sendButton);

        // The home and send buttons depend on different flags, so with approval required both can
        // be visible at once.
        homeButton.setVisibility(needsApproval() ? View.GONE : View.VISIBLE);
        sendButton.setVisibility(requiresApproval ? View.VISIBLE : View.GONE);
        playButton = findViewById(R.id.btn_play);
        playButton.setImageResource(2131231347);
        pauseButton = findViewById(R.id.btn_pause);
        pauseButton.setImageResource(2131231343);
        rewindButton = findViewById(R.id.btn_rewind);
        rewindButton.setImageResource(2131231360);
        thumbView = findViewById(R.id.iv_thumb);
        setupEditText(videoNameInput);
        setupEditText(descriptionInput);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        View returnButton = findViewById(R.id.btn_return);
        returnButton.setOnClickListener(this);

        // A null path pauses nothing because playing is false, so onBackPressed takes its closing
        // branch with RESULT_CANCELED.
        if (videoPath == null) {
            playing = false;
            onBackPressed();
            return;
        }

        // In sensor-portrait orientation the video is stretched to the full parent width.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            videoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(mp -> {

        });
        // On completion the controls are reset and playing is cleared, so the next back press
        // closes the screen instead of pausing.
        videoView.setOnCompletionListener(mp -> pauseVideo());
        // The thumbnail is decoded off the main thread. Until it arrives, thumbView and the
        // blurred background show nothing from the file.
        new ThumbnailLoadTask(this).execute(thumbPath);

        blurBackground = findViewById(R.id.blurBackground);
        BlurView blurView = findViewById(R.id.blurView);

        ViewUtils.checkRenderScriptSupport();

        // The blur overlay colour follows the theme: a white shadow for light themes and a black
        // one otherwise.
        if(lightTheme){
            blurView.setOverlayColor(getResources().getColor(R.color.white_non_blur_shadow));
        }else{
            blurView.setOverlayColor(getResources().getColor(R.color.black_non_blur_shadow));
        }

        // This is the same rendition, non-parent, non-widescreen condition used in needsApproval,
        // and here it shows the upload title styled with the theme's title colour.
        if ((recordType == RecordType.RENDITION
                && !App.instance.services.account().isParent()
                && recordFormat != RecordFormat.WIDESCREEN)
        ) {
            TextView videoTitle = findViewById(R.id.view_upload_title);
            ViewUtils.applyTextStyle(videoTitle, titleStyle, Color.WHITE);
            ColorUtils.setTextColor(videoTitle, settings.f(Theme::getTitleTextColor).j(0));
            videoTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Resetting the pending request means a permission result arriving after destruction
        // matches no request code and runs no callback holding this activity.
        PermissionRequest request = permissionRequest;
        request.requestCode = -1;
        request.onGranted = null;
        request.onDenied = null;
        super.onDestroy();
    }

    /**
     * Besides styling, each styled button gets this activity as its click listener, which is how
     * the home, save and send buttons reach onClick.
     */
    public void styleButton(final CodesButton codesButton) {
        codesButton.setTypeface(buttonStyle.typeface);
        codesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonStyle.textSize);
        codesButton.setTextColor(buttonTextColor);
        codesButton.applyStyle(buttonMarginLeft, buttonMarginTop, buttonMarginRight, buttonMarginBottom,
                ViewUtils.dpToPx(40.0f));
        ConfigManager.applyFocusStyle(codesButton);
        codesButton.setOnClickListener(this);
    }

    /**
     * When needsApproval() is true the field is made invisible, so it still takes layout space but
     * cannot be typed in. In that case the editor action and typeface are not set up.
     */
    public final void setupEditText(EditText editText) {
        if (needsApproval()) {
            editText.setVisibility(View.INVISIBLE);
            return;
        }
        // Any editor action, such as Done on the keyboard, hides the soft keyboard and drops
        // focus. Returning true marks the action as handled.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.clearFocus();
            return true;
        });
        editText.setTypeface(buttonStyle.typeface);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Starting playback also hides the thumbnail that covered the video view, and swaps
            // the play control for pause.
            case R.id.btn_play: {
                playButton.setVisibility(View.INVISIBLE);
                thumbView.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                videoView.start();
                playing = true;
                break;
            }
            case R.id.btn_pause: {
                pauseVideo();
                break;
            }
            case R.id.btn_rewind: {
                // Seeking to the start does not change the play or pause state, so a playing video
                // keeps playing from zero.
                videoView.seekTo(0);
                break;
            }
            case R.id.btn_save: {
                PermissionRequest request = permissionRequest;
                // The dialog is kept in saveProgressDialog because SaveVideoTask.onPostExecute
                // dismisses it through that field. The name typed by the user is passed on, and an
                // empty name gives a time-based file name.
                Runnable onGranted = () -> {
                    String videoName = videoNameInput.getText().toString();
                    ProgressDialog progress = new ProgressDialog(this);
                    String dialogTitle = "Saving..";
                    String dialogDesc = "Please wait while your video is saved";
                    progress.setTitle(dialogTitle);
                    progress.setMessage(dialogDesc);
                    progress.setCancelable(false);
                    progress.show();
                    saveProgressDialog = progress;
                    new SaveVideoTask(this).execute(videoPath, videoName);
                };
                // A denied permission does nothing: no save and no message.
                Runnable onDenied = () -> {

                };
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                // Only the permissions not granted yet are requested
                String[] missingPermissions = (String[]) i_2.V(permissions)
                        .a(permission -> ContextCompat.checkSelfPermission(this, (String) permission)
                                != PackageManager.PERMISSION_GRANTED)
                        .G(String[]::new);
                // Code 1172 is stored with the callbacks so onRequestPermissionsResult can match
                // the result to this request. If every permission is already granted, the save
                // runs at once.
                if (missingPermissions.length > 0) {
                    request.requestCode = 1172;
                    request.onGranted = onGranted;
                    request.onDenied = onDenied;
                    ActivityCompat.requestPermissions(this, missingPermissions, 1172);
                    break;
                }
                onGranted.run();
                break;
            }
            case R.id.btn_send: {
                // Renditions are uploaded directly using the reference item's text and sections.
                // Every other record type first asks the server for upload permission.
                if (recordType == RecordType.RENDITION) {
                    ContentItem recording = videoReference;
                    UploadRequest recordingInfo = null;

                    if (recording != null) {
                        // The upload text is the title, then a newline and the description. A
                        // missing title with a present description gives text starting with "\n",
                        // and a missing description gives the title alone.
                        StringBuilder recordText = new StringBuilder();
                        if (recording.getTitle() != null) {
                            recordText.append(recording.getTitle());
                        }
                        if (recording.getDescription() != null) {
                            recordText.append("\n");
                            recordText.append(recording.getDescription());
                        }
                        MediaFile videoInfo = new MediaFile(true);
                        videoInfo.setPath(videoPath);
                        videoInfo.setThumbnailPath(thumbPath);
                        // The duration comes from the video view in milliseconds and may not be
                        // known if playback was never prepared.
                        videoInfo.setDuration(videoView.getDuration());
                        List<MediaFile> videoInfoList = Collections.singletonList(videoInfo);
                        recordingInfo = new UploadRequest(recordText.toString(),
                                MediaRow.MediaType.VIDEO.name().toLowerCase(),
                                null, s.h(videoReference)
                                .f(ContentItem::getSections)
                                .f(EntityUtils::toSectionList)
                                .f(i_2::h0)
                                .j(i_2.A())
                                .c()
                                .f(Section::toLink)
                                .j(null), null, videoInfoList);
                    }

                    // A null reference means nothing is uploaded. The uploadInProgress flag keeps
                    // repeated taps from starting a second rendition upload.
                    if (recordingInfo != null && !uploadInProgress) {
                        uploadInProgress = true;
                        showUploadProgress(ProgressDialog.STYLE_SPINNER);
                        ApiService service = App.instance.services.apiService;
                        RenditionUploadCallback callback = new RenditionUploadCallback(this);
                        ((ApiServiceImpl) service).uploadRendition(recordingInfo, callback);
                    }
                } else {
                    // The permission_upload request is built from the endpoint config, prepared
                    // under the same key, and its response is parsed as UploadPermission and
                    // handed to UploadPermissionCallback for this activity.
                    ApiService service = App.instance.services.apiService;
                    UploadPermissionCallback callback = new UploadPermissionCallback(this);
                    ApiServiceImpl serviceImpl = (ApiServiceImpl) service;
                    Endpoint endpoint = serviceImpl.endpoints.find("permission_upload");
                    Request request = serviceImpl.client.createRequest(endpoint);
                    TypedResponseHandler<UploadPermission> handler =
                            new TypedResponseHandler<>(UploadPermission.class, callback);
                    serviceImpl.prepareRequest("permission_upload", request);
                    serviceImpl.client.execute(request, handler);
                }
                break;
            }
            case R.id.btn_home: {
                // Home reports RESULT_OK to the caller of start(), while the return button and
                // back both report RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                break;
            }
            case R.id.btn_return: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            default: {
            }
        }
    }

    /**
     * Pausing keeps the current position, so play resumes from there. Clearing playing makes the
     * next back press close the screen.
     */
    public final void pauseVideo() {
        videoView.pause();
        pauseButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        playing = false;
    }

    /**
     * showUploadProgress must run first: the progress listener below writes to
     * uploadProgressDialog, which is only set there. The horizontal style is used so the
     * percentages show as a bar.
     */
    public final void uploadVideo() {
        showUploadProgress(ProgressDialog.STYLE_HORIZONTAL);
        String videoTitle = videoNameInput.getText().toString();
        String videoDesc = descriptionInput.getText().toString();
        ApiService service = App.instance.services.apiService;
        File videoFile = new File(videoPath);
        VideoUploadCallback callback = new VideoUploadCallback(VideoPreviewActivity.this);
        ApiServiceImpl serviceImpl = (ApiServiceImpl) service;
        Endpoint endpoint = serviceImpl.endpoints.find("upload_user_video");
        // The MIME type, multipart part name and uploaded file name all come from the
        // upload_user_video endpoint's config params, not from the video file itself.
        Map<String, String> params = endpoint.getParams();
        String mimeType = params.get("mime_type");
        String partName = params.get("name");
        String fileName = params.get("file_name");
        Request baseRequest = serviceImpl.client.createRequest(endpoint);
        // A multipart request is rebuilt from the plain request's method, URL and headers so the
        // file and form fields can be attached.
        MultipartRequest request = new MultipartRequest(baseRequest.method, baseRequest.url, baseRequest.headers);
        request.mimeType = mimeType;
        request.progressListener = progress -> uploadProgressDialog.setProgress(progress);
        request.file = videoFile;
        request.partName = partName;
        request.fileName = fileName;
        // String.valueOf turns the input text into the name and description fields. An empty input
        // is sent as an empty string.
        request.params.put("name", String.valueOf(videoTitle));
        request.params.put("description", String.valueOf(videoDesc));
        SimpleResponseHandler handler = new SimpleResponseHandler(callback);
        serviceImpl.prepareRequest("upload_user_video", request);
        serviceImpl.client.execute(request, handler);
    }

    /**
     * Each call creates a new dialog and replaces the field's reference. It cannot be cancelled by
     * the user, so it closes only when code dismisses it.
     */
    public final void showUploadProgress(int progressStyle) {
        uploadProgressDialog = new ProgressDialog(VideoPreviewActivity.this);
        String dialogTitle = getString(R.string.please_wait);
        String dialogDesc = getString(R.string.uploading);
        uploadProgressDialog.setTitle(dialogTitle);
        uploadProgressDialog.setMessage(dialogDesc);
        uploadProgressDialog.setProgressStyle(progressStyle);
        uploadProgressDialog.setCancelable(false);
        uploadProgressDialog.show();
    }

    /**
     * Holds the activity only weakly, so a decode still running does not keep a finished activity
     * in memory.
     */
    public static class ThumbnailLoadTask extends AsyncTask<String, Integer, Bitmap> {
        public WeakReference<VideoPreviewActivity> activityRef;

        public ThumbnailLoadTask(VideoPreviewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public Bitmap doInBackground(String... params) {
            Bitmap bmp = null;
            try {
                // BitmapFactory.decodeFile returns null for a missing or unreadable file, and the
                // catch covers thrown errors. Both leave the views unchanged.
                bmp = BitmapFactory.decodeFile(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            if (result == null || activityRef.get() == null) {
                return;
            }
            activityRef.get().thumbView.setImageBitmap(result);
            // The same bitmap fills the thumbnail and the background behind the blur view.
            activityRef.get().blurBackground.setBackground(new BitmapDrawable(App.instance.getResources(), result));
        }
    }

    public static class SaveVideoTask extends AsyncTask<String, Integer, String> {
        public static final int DEFAULT_FLAG = Context.MODE_PRIVATE;
        public WeakReference<VideoPreviewActivity> activityRef;

        public SaveVideoTask(VideoPreviewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public String doInBackground(String... params) {
            boolean saveSuccess = false;
            // Missing parameters become null values. A null source file makes the result null even
            // if the copy call returned normally.
            File videoFile = params.length > 0 ? new File(params[0]) : null;
            String videoName = params.length > 1 ? params[1] : null;
            File savedVideoFile;
            // An empty name uses the current time in milliseconds, so unnamed saves get distinct
            // file names; a given name that already exists is written to the same path. Only the
            // last part of a name with path separators is used, so the file stays in the folder.
            if (TextUtils.isEmpty(videoName)) {
                savedVideoFile = new File(e.e0.a.m()
                        + File.separator
                        + System.currentTimeMillis()
                        + ".mp4");
            } else {
                savedVideoFile = new File(e.e0.a.m()
                        + File.separator
                        + new File(videoName).getName()
                        + ".mp4");
            }
            try {
                e.e0.a.h(videoFile, savedVideoFile);
                saveSuccess = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The result is the saved file's absolute path on success and null otherwise.
            // onPostExecute uses that null to choose between the success toast and the error
            // dialog.
            return videoFile != null && saveSuccess ? savedVideoFile.getAbsolutePath() : null;
        }

        @Override
        public void onPostExecute(String result) {
            // If the activity has been collected, nothing is shown and the save dialog is left
            // alone.
            if (activityRef.get() == null) {
                return;
            }
            if (activityRef.get().saveProgressDialog != null) {
                activityRef.get().saveProgressDialog.dismiss();
            }
            if (result != null) {
                Toast.makeText(activityRef.get(), activityRef.get().getString(R.string.video_saved), Toast.LENGTH_SHORT).show();
            } else {
                // The error dialog is not cancelable and is closed only by its OK button.
                AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
                builder.setTitle(R.string.preview_save_error_text)
                        .setMessage(R.string.preview_save_error_message)
                        .setCancelable(false)
                        .setNegativeButton(R.string.ok, (dialog, which) -> {
                        });
                builder.create().show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back while playing only pauses. A second back press then closes the screen with
        // RESULT_CANCELED through the navigator.
        if (playing) {
            pauseVideo();
        } else {
            setResult(RESULT_CANCELED);
            navigator.close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest request = permissionRequest;
        // Results for any other request code, including after a reset to -1, are ignored and leave
        // the pending callbacks in place.
        if (requestCode == request.requestCode) {
            Runnable onGranted = request.onGranted;
            Runnable onDenied = request.onDenied;
            q0 grantStream = i_2.U(grantResults);
            // Granted only when none of the results was denied
            long deniedCount = (Long) ((p0) ((p0) grantStream)
                    .A(result -> result != PackageManager.PERMISSION_GRANTED))
                    .p(new w1(s2.INT_VALUE));
            // An empty result array, as when the request is interrupted, is treated as denied.
            if (grantResults.length > 0 && deniedCount == 0L) {
                p.a.a.d.a("Permissions granted");
                onGranted.run();
            } else {
                p.a.a.d.j("Permissions denied");
                onDenied.run();
            }
            // The pending request is cleared after one callback runs, so a repeated result with
            // the same code does nothing.
            request.requestCode = -1;
            request.onGranted = null;
            request.onDenied = null;
        }
    }
}
