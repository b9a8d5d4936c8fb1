/*
 * Shows a feedback form. When the view is created it binds the widgets and asks the server for
 * question types, which fill a tag row; the tapped tag's index maps back into questionTypes to set
 * questionTypeId. The user may attach one cropped, compressed picture through a bottom menu that
 * starts a camera or gallery pick, and takeSuccess stores that file in imageFile. The title-bar
 * submit button sends the type id, feedback text, contact and file in one request. Both requests
 * report back to onResponseSuccess, which routes on the query type, and a successful submission
 * leaves the page through goBack.
 */
package com.evrelio.android.app.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.KeyboardPatch;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.renrelix.android.fw2.utils.JsonUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.adapter.TagAdapter;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.data.BaseEntity;
import com.evrelio.android.app.data.DataRequestCreator;
import com.evrelio.android.app.data.EvrelioFeedBack;
import com.evrelio.android.app.data.EvrelioQuestionTypeInfo;
import com.evrelio.android.app.dialog.BottomMenuDialog;
import com.evrelio.android.app.entity.FeedBackTypeInfoEntity;
import com.evrelio.android.app.entity.QuestionTypeEntity;
import com.evrelio.android.app.widget.EditTextObserverLayout;
import com.evrelio.android.app.widget.FlowTagLayout;
import com.evrelio.android.app.widget.OnTagSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedBackFragment extends BaseFragment implements View.OnClickListener {
    private TagAdapter<String> tagAdapter;
    private FlowTagLayout tagLayout;
    private SimpleDraweeView pictureImage;
    private ImageView deleteButton;
    private EditText feedbackEdit;
    private EditText contactEdit;
    private TextView submitButton;
    private TextView titleView;
    private ArrayList<QuestionTypeEntity> questionTypes;
    private BottomMenuDialog pictureDialog;
    /**
     * The compressed picture to upload; null when none is attached or after the delete button
     * clears it.
     */
    private File imageFile;
    /**
     * The type sent with the feedback. It is 0 until types load and while no tag is selected;
     * otherwise it is the id of the chosen entry in questionTypes.
     */
    private int questionTypeId = 0;
    private final int photoRequestCode = 1001;
    private final int galleryRequestCode = 1000;
    private EditTextObserverLayout rootLayout;
    private KeyboardPatch patch;
    /**
     * The arguments are an empty bundle; the page needs no input.
     */
    public static FeedBackFragment newInstance() {
        Bundle args = new Bundle();
        FeedBackFragment fragment  =new FeedBackFragment();
        fragment.setArguments(args) ;
        return fragment ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_feed_back, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the request goes out, because handleQuestionTypeResponse
        // fills tagAdapter and tagLayout when the answer arrives.
        initViews();
        requestQuestionTypes();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns off the keyboard patch enabled in initViews so it does not outlive this view.
        patch.disable();
    }

    private void initViews() {
        rootLayout = findView(R.id.lay_line);
        // The patch adjusts rootLayout while the soft keyboard is open, and stays enabled until
        // onDestroyView.
        patch = KeyboardPatch.patch(getActivity(),rootLayout);
        patch.enable();
        tagLayout = findView(R.id.feedback_tag);
        pictureImage = findView(R.id.game_image);
        deleteButton = findView(R.id.delete_point);
        feedbackEdit = findView(R.id.edt_feedback_center);
        contactEdit = findView(R.id.edt_contact_informationt);
        titleView = findView(R.id.title_tex);
        titleView.setText("意见反馈");
        pictureImage.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // 头部标题栏上面的按钮
        submitButton = findView(R.id.btn_top_right);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText("提交");
        submitButton.setOnClickListener(this);

        tagAdapter = new TagAdapter<>(getActivity());

        tagLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                if (null != selectedList && selectedList.size() > 0) {
                    // Each selected index is looked up in questionTypes; if several arrive, the
                    // last one decides the id. An empty or null selection falls back to 0.
                    for (int i : selectedList) {
                        questionTypeId = questionTypes.get(i).getQuestionTypeID();
                    }
                } else {
                    questionTypeId = 0;
                }
            }
        });
    }

    /**
     * 向服务器请求自定义标签
     */

    private void requestQuestionTypes() {
        // The answer arrives asynchronously in onResponseSuccess, because this fragment is
        // registered as the listener.
        new DataRequestCreator().setRequest(new EvrelioQuestionTypeInfo()).setResponseListener(this).commit();
    }
    @Override
    public boolean onResponseSuccess(int qt, String response, Object... params) {

        // Query type 22 goes to the submission result and 23 to the question-type list. Any other
        // type only reaches the base class, which is called in every case.
        switch (qt) {
            case 22 :
                handleFeedbackResponse(response);
                break;
            case 23 :
                handleQuestionTypeResponse(response);
                break;
            default:
                break;
        }


        return super.onResponseSuccess(qt, response, params);
    }

    @Override
    public boolean onResponseError(int qt, String result, VolleyError e, Object... params) {
        // Every request error shows the same no-network toast, whatever the query type or response.
        showNoNetworkToast(result);
        return super.onResponseError(qt, result, e, params);
    }

    private void showNoNetworkToast(String result) {
        showShortToast(getString(R.string.evrelio_lable_request_no_network));
    }

    /**
     * 反馈响应
     * @param response  :  反馈结果内容
     */
    private void handleFeedbackResponse(String response) {
        BaseEntity<FeedBackTypeInfoEntity> baseEntity  = JsonUtils.fromJson(response,new TypeToken<BaseEntity<FeedBackTypeInfoEntity>>(){}.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();
        // Only result code "0" shows the server message and leaves the page; any other code leaves
        // the form open with no message.
        if("0".equals(resultCode)){
            showShortToast(resultMessage,resultCode);
            goBack();
        }
    }

    private void handleQuestionTypeResponse(String response) {
        BaseEntity<FeedBackTypeInfoEntity> baseEntity  = JsonUtils.fromJson(response,new TypeToken<BaseEntity<FeedBackTypeInfoEntity>>(){}.getType());
        String resultCode = baseEntity.getResultCode();
        String resultMessage = baseEntity.getResultMessage();
        if("0".equals(resultCode)){
            FeedBackTypeInfoEntity data = baseEntity.getData();
            // The first type becomes the default, so a submit without tapping a tag still sends
            // its id. An empty list keeps 0.
            questionTypes = data.getQuestionTypeList();
            if (questionTypes.size() > 0) {
                questionTypeId = questionTypes.get(0).getQuestionTypeID();
            } else {
                questionTypeId = 0;
            }
            List<String> list = new ArrayList<>();

            // Names are added in the same order as questionTypes, which is what lets a tag
            // position index back into that list.
            for (int i=0;i<data.getQuestionTypeList().size(); i++) {
                list.add(data.getQuestionTypeList().get(i).getQuestionName());
            }
            tagAdapter.addItems(list);
            // The adapter is set again and notified so the tag row redraws with the new names.
            tagLayout.setAdapter(tagAdapter);
            tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setPagerBack() {
        RelativeLayout backLayout = findView(R.id.back_btn);
        if (CommonUtils.isNotNull(backLayout)) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }
    }

    private void goBack() {
        Object preFragment = getPreFragment();
        // The keyboard is hidden before leaving so it does not stay up over the previous screen.
        hideKeyboard();
        // With no fragment below this one the hosting activity is finished; otherwise this
        // fragment is popped.
        if (CommonUtils.isNull(preFragment)) {
            finish();
        } else {
            pop();
        }
    }

    /**
     * 隐藏软件盘
     */
    @Override
    public void hideKeyboard() {
        // Three things can be missing: the activity, the focused view, and that view's window
        // token. If any one is missing, hiding is skipped.
        if (CommonUtils.isNotNull(mActivity)) {
            View currentFocusView = mActivity.getCurrentFocus();
            if(CommonUtils.isNotNull(currentFocusView)) {
                if(CommonUtils.isNotNull(currentFocusView.getWindowToken())) {
                    // The service comes from the application context. HIDE_NOT_ALWAYS leaves the
                    // keyboard up when the user opened it explicitly.
                    InputMethodManager imm = (InputMethodManager) EvrelioApplication.getInstance()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }
    private void showPhotoMenu() {
        // The dialog is kept in a field so each menu click can dismiss it before the picker
        // starts. The first entry opens the gallery and the second the camera.
        pictureDialog = new BottomMenuDialog.Builder(mActivity).setTitle(
                getString(R.string.lable_select_pic)).addMenu(
                getString(R.string.lable_select_header_from_photo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pictureDialog.dismiss();
                        startPhotoCapture(false,getTakePhoto());
                    }
                }).addMenu(getString(R.string.lable_select_header_from_camera), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pictureDialog.dismiss();
                        // 打开相机
                        startPhotoCapture(true,getTakePhoto());
                    }
                }).create();
        pictureDialog.show();
    }

    private void startPhotoCapture(boolean isCamera,TakePhoto takePhoto) {


        Uri imageUri;

        // Camera output goes to a new file, named by the current time in milliseconds, under a
        // temp folder of external storage; the folder is created on first use.
        File file=new File(Environment.getExternalStorageDirectory(),
                "/temp/"+System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // This URI is used only on the camera path.
        imageUri = Uri.fromFile(file);

        // Results are compressed to at most 100*1024 = 102400 bytes with a pixel limit of 800, and
        // the raw file is kept as well.
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(100*1024)
                .setMaxPixel(800)
                .enableReserveRaw(true)
                .create();
        takePhoto.onEnableCompress(config,true);

        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);
        takePhoto.setTakePhotoOptions(builder.create());

        if(isCamera) {
            takePhoto.onPickFromCaptureWithCrop(imageUri,buildCropOptions());

        } else {
            // The gallery pick is limited to one image, matching the single imageFile field.
            takePhoto.onPickMultipleWithCrop(1,buildCropOptions());
        }
    }

    private CropOptions buildCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        // Equal aspect values make the crop square.
        builder.setAspectX(800).setAspectY(800);
        builder.setWithOwnCrop(true);
        return builder.create();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);

        // Only the first image is used, and its compressed path is what gets uploaded and
        // previewed.
        imageFile = new File(result.getImages().get(0).getCompressPath());
        pictureImage.setImageURI(Uri.parse("file://"+result.getImages().get(0).getCompressPath()));
        deleteButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.game_image:
                showPhotoMenu();
                break;
            case R.id.delete_point:
                imageFile = null;
                // Clearing the preview and hiding the button returns the form to its no-picture
                // state, so a later submit sends a null file.
                pictureImage.setImageURI("");
                deleteButton.setVisibility(View.GONE);
                break;
            case R.id.btn_top_right:
                String feedback = feedbackEdit.getText().toString();
                String contact = contactEdit.getText().toString();
                // Only contact is required, and only the empty string is rejected, so a value of
                // spaces passes. The feedback text may be empty.
                if ("".equals(contact)) {
                    showShortToast("联系方式不能为空");
                    return;
                }
                // questionTypeId may still be 0 and imageFile null here; the result comes back
                // through onResponseSuccess.
                new DataRequestCreator().setRequest(new EvrelioFeedBack(questionTypeId,feedback,contact,imageFile)).setResponseListener(this).commit();
                break;

        }
    }
}
