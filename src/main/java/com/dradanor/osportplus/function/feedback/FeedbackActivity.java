/*
 * Collects a feedback message, an optional watch brand and model, and pictures the user picks one
 * at a time, then sends them as one multipart request. The picked picture URIs live in the
 * pictures list, which both the horizontal PictureAdapter and submit read. submit puts device
 * details from OsportApplication.serverParameter and the app's permission states into a JSON part,
 * reads every picture fully into memory and posts everything on an IO thread. Success closes the
 * screen; any failure leaves it open with a toast.
 */
package com.dradanor.osportplus.function.feedback;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.dradanor.osportplus.R;
import com.dradanor.osportplus.bean.CommonServerParameter;
import com.dradanor.osportplus.main.OsportApplication;
import com.dradanor.osportplus.utils.FBRCUtils;
import com.dradanor.osportplus.utils.KUtils;
import com.dradanor.osportplus.utils.Utils;
import com.dradanor.osportplus.view.ThemeEditText;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Okio;

/**
 * 意见反馈：留言、手表品牌型号与图片，提交到服务器
 */
public class FeedbackActivity extends AppCompatActivity {
    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    private static final int REQUEST_PICTURE = 1;

    TextView tvToolbarConnectTitle;
    TextView tvToolbarConnectReload;
    ImageView imgToolbarConnectHelp;
    ImageView imgToolbarConnectScan;
    Toolbar toolbarConnect;
    RecyclerView rvIamges;
    EditText etMessage;
    CardView cdSubmit;
    ImageView ivAddpic;
    TextView tvBrand;
    ThemeEditText etBrand;
    LinearLayout llBrand;
    ThemeEditText etModel;
    LinearLayout llModel;

    /**
     * Kept in pick order; each index matches the adapter position and the number in the uploaded
     * file name.
     */
    private final List<Uri> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        tvToolbarConnectTitle.setText(R.string.feedback_title);
        rvIamges.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvIamges.setAdapter(new PictureAdapter());
    }

    public void onViewClicked(View view) {
        if (view.getId() == R.id.iv_addpic) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE);
        } else if (view.getId() == R.id.cd_submit) {
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored.
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            pictures.add(data.getData());
            // Notifies only the new last row; for example, the third picture is inserted at
            // position 2.
            rvIamges.getAdapter().notifyItemInserted(pictures.size() - 1);
        }
    }

    private void submit() {
        String message = etMessage.getText().toString().trim();
        // The text is trimmed first, so a message of only spaces counts as empty and nothing is
        // sent.
        if (message.isEmpty()) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        CommonServerParameter param = OsportApplication.serverParameter;
        HashMap<String, String> valueMap = param.getValueMap();
        // adapterID falls back to an empty string when serverParameter's value map lacks it.
        FeedBackModel model = new FeedBackModel(param.getAndroidId(), param.getFiId(), param.getBtAddress2(),
                KUtils.Companion.getVerName(this), param.getPhoneModel(), param.getPhoneOsVersion(), param.getLang(),
                etBrand.getText().toString().trim(), etModel.getText().toString().trim(),
                valueMap.containsKey("adapterID") ? valueMap.get("adapterID") : "", getPermissions());
        List<MultipartBody.Part> parts = new ArrayList<>();
        try {
            for (int i = 0; i < pictures.size(); i++) {
                // try-with-resources closes each stream even when reading it fails.
                try (InputStream in = getContentResolver().openInputStream(pictures.get(i))) {
                    // Each part is named pictures[], with file names picture0.jpg, picture1.jpg
                    // and so on, and the whole image is read into memory.
                    parts.add(MultipartBody.Part.createFormData("pictures[]", "picture" + i + ".jpg",
                            RequestBody.create(MediaType.parse("image/*"), Okio.buffer(Okio.source(in)).readByteArray())));
                }
            }
        } catch (IOException e) {
            // One unreadable picture stops the whole submission before any request is made.
            Toast.makeText(this, R.string.feedback_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // The value map and the crc value map both go out as query parameters, while the model and
        // the message travel as JSON and plain-text parts.
        Utils.getRetrofit(false, FBRCUtils.getBaseUrl()).create(FeedbackService.class)
                .submit(valueMap, param.getCrcValueMap(),
                        RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(model)),
                        RequestBody.create(MediaType.parse("text/plain"), message), parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // Both callbacks run on the main thread because of observeOn; on error the
                    // screen and its inputs stay as they were.
                    Toast.makeText(this, R.string.feedback_success, Toast.LENGTH_SHORT).show();
                    finish();
                }, e -> Toast.makeText(this, R.string.feedback_fail, Toast.LENGTH_SHORT).show());
    }

    /** 应用申请的权限及其授予状态 */
    private HashMap<String, String> getPermissions() {
        // Each requested permission maps to "granted" or "denied"; a package with no requested
        // permissions, or one that cannot be found, yields an empty map.
        HashMap<String, String> permissions = new HashMap<>();
        try {
            String[] requested = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : requested == null ? new String[0] : requested) {
                permissions.put(permission, checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                        ? "granted" : "denied");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return permissions;
    }

    private class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // Thumbnails are 64 dp squares converted to pixels and truncated; for example, density
            // 2.0 gives 128 px and density 1.5 gives 96 px.
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageURI(pictures.get(position));
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }
    }
}
