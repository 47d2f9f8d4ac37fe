/*
 * Lets the user write a reply to a comment and saves it as an "ECReply" object in the AVOS cloud
 * backend. onCreate reads the comment id, the anonymity flag and the recipient id from the launch
 * extras. The title bar's send action checks the text, links the reply to its recipient, its
 * sender and its parent comment, and saves it in the background. On success it returns result code
 * 400 and closes. isLoading and the progress dialog block repeat sends while a save is running.
 */
package com.obbevik.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.obbevik.R;
import com.obbevik.common.CommonMethod;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.AVOSUtils;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

/**
 * 使用方法
 * ReplyActivity类，需要传入commentId
 * */
public class ReplyActivity extends BaseActivity {

    private String commentId;
    /**
     * Object id of the recipient: it is used as an _Installation id when isAnonymity is true, and
     * as a _User id otherwise.
     */
    private String replyId;
    private EditText commentContentEdit;
    private TitleRelativeLayout mTitleRelativeLayout;
    /**
     * Set to true from the start of a save until its callback runs, so extra taps on send are
     * ignored.
     */
    private boolean isLoading = false;
    private Boolean isAnonymity;

    private Dialog note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);

        // The launching intent must carry extras, or getExtras() returns null. A missing key gives
        // a null string, and a missing boolean gives false.
        commentId=getIntent().getExtras().getString("commentId");//得到传来的值
        isAnonymity=getIntent().getExtras().getBoolean("isAnonymity");
        replyId=getIntent().getExtras().getString("replyId");

        // Created once here, shown when send is tapped, and dismissed either by the save callback
        // or by the empty-text branch.
        note = CommonMethod.showMyDialog(ReplyActivity.this);
        initView();
    }

    private void initView() {
        commentContentEdit = (EditText) findViewById(R.id.commentContentEdit);
        mTitleRelativeLayout = (TitleRelativeLayout) findViewById(R.id.title_bar);
        mTitleRelativeLayout.addTextView("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading) {
                    // The dialog is shown before the text is checked, so the empty-text branch
                    // below has to dismiss it again.
                    note.show();//显示对话框
                    if (!TextUtils.isEmpty(commentContentEdit.getText().toString())) {
                        isLoading = true;
                        AVObject reply = new AVObject("ECReply");
                        // An anonymous target is stored under "toInstalltion" as an installation
                        // pointer; otherwise it is stored under "to" as a user pointer.
                        if (isAnonymity){
                            reply.put("toInstalltion", AVObject.createWithoutData(
                                    "_Installation", replyId));
                        }else {
                            reply.put("to", AVObject.createWithoutData(
                                    "_User", replyId));
                        }

                        // A logged-in sender is recorded as a user; anyone else is recorded by
                        // this device's installation.
                        if (AVOSUtils.isUser()) {
                            reply.put("from", AVUser.getCurrentUser());
                        }else {
                            reply.put("fromInstallation", AVInstallation.getCurrentInstallation());
                        }

                        reply.put("content", commentContentEdit.getText().toString());
                        reply.put("mainComment", AVObject.createWithoutData(
                                "ECComment", commentId));
                        // Both outcomes clear isLoading and close the dialog. Success hands an
                        // empty result intent with code 400 to the caller and finishes; failure
                        // keeps the text so the user can send again.
                        reply.saveInBackground(new SaveCallback() {
                            public void done(AVException e) {
                                isLoading = false;
                                note.dismiss();
                                if (e == null) {
                                    MainUtils.showToast(getApplication(), "发送成功！");
                                    Intent itent1 = new Intent();
                                    setResult(400, itent1);
                                    finish();
                                } else {
                                    MainUtils.showToast(getApplication(), e.getLocalizedMessage());
                                }
                            }
                        });
                    } else {
                        note.dismiss();
                        MainUtils.showToast(getApplication(), "内容不能为空！");
                    }
                }
            }
        });

        // The back image closes the screen without setting a result.
        mTitleRelativeLayout.setImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



}
