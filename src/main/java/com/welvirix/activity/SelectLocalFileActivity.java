/*
 * Shows the phone's local files in a grouped list. From there the user can open a file in a viewer
 * dialog, delete, upload or rename a selection, or pick any file through the system chooser to
 * queue it for upload. LocalFileBar loads its data on each onResume and hands back folder names
 * plus a folder-to-files map. That map is kept in dataSet and also fills RootMediaFileManagerBar,
 * whose folder taps feed the chosen folder's files back into LocalFileBar. The folder panel and
 * the overlay rl_lose_focus_container are shown and hidden together, and a cover image reported by
 * LocalFileBar is processed on a worker thread, then set as the page background on the UI thread.
 */
package com.welvirix.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirix.Edition.LocalFileEdition;
import com.welvirix.adapter.GroupListBaseAdapter;
import com.welvirix.adapter.ListEditController;
import com.welvirix.app.WelvirixApp;
import com.welvirix.bar.GroupListBar;
import com.welvirix.bar.LocalFileBar;
import com.welvirix.bar.NetdiskTitleBar;
import com.welvirix.bar.RootMediaFileManagerBar;
import com.welvirix.bar.SelectionBar;
import com.welvirix.blur.CreateBitmapUtil;
import com.welvirix.dialog.LocalFileViewDialog;
import com.welvirix.util.AlertDialogHelper;
import com.welvirix.util.CommonAnimation;
import com.welvirix.util.TaskUtil;
import com.welvirix.view.component.PullToFlyListener;
import com.welvirix.view.component.PullToFlyRelativeLayout;
import com.midenor.util.BitmapUtil;
import com.zenlaren.models.GroupViewItem;
import com.perfectmemory.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SelectLocalFileActivity extends WelvirixOnlineBaseActivity
implements View.OnClickListener {
    /**
     * Full-screen overlay shown together with the folder panel; tapping it closes both through
     * onClick.
     */
    ViewGroup rl_lose_focus_container;
    /**
     * Latest cover image handed over by LocalFileBar; the background thread started in onCreate
     * reads this field when it runs.
     */
    File mFile;
    ImageView iv_blurbg;
    ImageView iv_titlebg;
    ViewGroup rl_bottom_bar;
    TextView tv_all_files;
    ImageView iv_localfile;
    View headerView;
    TextView tv_space;
    ViewGroup ll_main;
    ViewGroup ll_mainsub;
    ViewGroup rl_folder_container;
    RootMediaFileManagerBar mRootMediaFileManagerBar;
    /**
     * Folder key to file list, as last reported by LocalFileBar. It starts empty, so a folder
     * lookup before the first report returns null instead of throwing.
     */
    HashMap<String, ArrayList<File>> dataSet = new HashMap<>();
    private PullToFlyRelativeLayout mContentView;
    /**
     * Viewer dialog for the tapped file, kept so that an open one can be dismissed before a new
     * one is shown.
     */
    LocalFileViewDialog mPhotoViewBar;
    private LocalFileBar mLocalFileBar;
    private NetdiskTitleBar mTitleBar;
    /**
     * Opens the system chooser for any openable file of any MIME type. The pick comes back to
     * onActivityResult under request code 2, which queues supported media for upload.
     */
    View.OnClickListener onClickSelectOtherFiles = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {

                SelectLocalFileActivity.this.startActivityForResult(Intent.createChooser(intent, getString(R.string.select_a_file_to_upload)),
                        2);
            } catch (android.content.ActivityNotFoundException ex) {
                // ActivityNotFoundException means no installed app handles ACTION_GET_CONTENT, so
                // the user gets a short hint instead of a crash.
                Toast.makeText(getActivity(), "Please install a File Manager", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Receives LocalFileBar's folder list. A null name list or null map is ignored, so the
     * previous folder panel and dataSet stay in place.
     */
    private LocalFileBar.OnGetDataListener dataListener = new LocalFileBar.OnGetDataListener() {
        @Override
        public void getData(ArrayList<String> fileName,
                            HashMap<String, ArrayList<File>> map) {
            if (fileName != null && map != null) {
                mRootMediaFileManagerBar.setFileName(fileName, map);
                dataSet = map;
            }
        }

    };


    private View.OnClickListener onOpenLocalFile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Option 0 is the left arrow set in onCreate and closes the page; any other option does
     * nothing.
     */
    NetdiskTitleBar.TitleFunctionRunner runner = new NetdiskTitleBar.TitleFunctionRunner() {
        public void clickFunc(View v, int titleOption) {
            switch (titleOption) {
                case 0: {
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };
    private NetdiskTitleBar.OptionTitleFunctionRunner optionRunner = new NetdiskTitleBar.OptionTitleFunctionRunner() {
        @Override
        public void clickOption(View v, int titleOption) {
            switch (titleOption) {
                default:
                    break;
            }
        }
    };
    /**
     * Opens the tapped file in a fresh viewer dialog that starts at the same file within
     * LocalFileBar's full list, so the user can page through every file.
     */
    private GroupListBaseAdapter.OnItemClickListener onLocalFileItemClick = new GroupListBaseAdapter.OnItemClickListener() {

        public void onItemClick(GroupViewItem item, int id) {
            // id indexes only this group's files, not the whole list, which is why the path search
            // below finds the position in the full list.
            File myItem = (File) item.files.get(id);

            if (mPhotoViewBar != null && mPhotoViewBar.isShowing()) {
                mPhotoViewBar.dismiss();
            }

            mPhotoViewBar = new LocalFileViewDialog(getActivity());
            mPhotoViewBar.show();
            // position stays 0 when no path matches, and the viewer then starts at the first file.
            int position = 0;
            List<File> files = mLocalFileBar.getListData();
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                if (file.getPath().equals(myItem.getPath())) {
                    position = i;
                    break;
                }
            }
            mPhotoViewBar.playPhotos(mLocalFileBar.getListData(), position);
            // The viewer can change files, so the list is reloaded only when the dialog reports a
            // change; a plain view does not reread storage.
            mPhotoViewBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LocalFileViewDialog photoViewDlg = (LocalFileViewDialog) dialog;
                    if (photoViewDlg.isModifiedData()) {
                        mLocalFileBar.reloadDatas();
                    }
                }

            });


        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = (PullToFlyRelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_select_local_files, null);
        mNetdisk = WelvirixApp.getInstance().getNetdiskController();
        ll_main = (ViewGroup) mContentView.findViewById(R.id.ll_main);
        rl_bottom_bar = (ViewGroup) mContentView.findViewById(R.id.rl_bottom_bar);
        iv_blurbg = (ImageView) mContentView.findViewById(R.id.iv_blurbg);
        iv_titlebg = (ImageView) mContentView.findViewById(R.id.iv_titlebg);
        ll_mainsub = (ViewGroup) mContentView.findViewById(R.id.ll_mainsub);
        rl_folder_container = (ViewGroup) mContentView.findViewById(R.id.rl_folder_container);
        rl_lose_focus_container = (ViewGroup) mContentView.findViewById(R.id.rl_lose_focus_container);
        iv_localfile = (ImageView) mContentView.findViewById(R.id.iv_localfile);
        tv_all_files = (TextView) mContentView.findViewById(R.id.iv_more_folder);
        // Toggles the folder panel: when it is invisible or gone, the overlay appears and the
        // panel slides in; otherwise both are hidden and the panel slides out.
        tv_all_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_folder_container.getVisibility() == View.INVISIBLE || rl_folder_container.getVisibility() == View.GONE) {
                    rl_lose_focus_container.setVisibility(View.VISIBLE);
                    CommonAnimation.popPushBottomView(rl_folder_container, true);
                } else {
                    rl_lose_focus_container.setVisibility(View.GONE);
                    CommonAnimation.popPushBottomView(rl_folder_container, false);
                }

            }
        });

        iv_localfile.setOnClickListener(onOpenLocalFile);
        iv_localfile.setVisibility(View.GONE);


        rl_bottom_bar.setOnClickListener(this);
        rl_lose_focus_container.setOnClickListener(this);

        // All three bars must exist before the listeners and views below are wired to them.
        mTitleBar = new NetdiskTitleBar(this);
        mLocalFileBar = new LocalFileBar(getActivity());
        mRootMediaFileManagerBar = new RootMediaFileManagerBar(this);

        mLocalFileBar.setOnItemClickListener(onLocalFileItemClick);


        mTitleBar.attachTitleBar(ll_main);
        mTitleBar.setTitle(R.string.phone_files, false);

        mTitleBar.setLeftIconRes(R.drawable.p_arrow_left_white);
        mTitleBar.setRightIconRes(0);

        headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_header_text, null);
        tv_space = (TextView) headerView.findViewById(R.id.tv_netdisk_space);

        mTitleBar.setTitleBarRunner(runner);
        // LocalFileBar reports an image to use as the background; a null image keeps the current
        // background.
        mLocalFileBar.setOnGetBlurImageListener(new LocalFileBar.GetBlurImageListener() {
            @Override
            public void getImage(File image) {
                if (image != null) {
                    mFile = image;
                    // Blur the image off the UI thread, then show it as background
                    new Thread() {
                        public void run() {

                            try {
                                // Loading and processing touch the file system and every pixel, so
                                // they run on this worker thread; only setting the views is posted
                                // to the UI thread, since views may be touched only from there.
                                Bitmap bitmap = BitmapUtil.loadBitmap(mFile
                                        .getPath(), true);

                                if (bitmap != null) {
                                    final Bitmap blurBitmap = CreateBitmapUtil.creatBitmap(bitmap,
                                            iv_blurbg, true, getActivity());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            iv_blurbg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            iv_blurbg.setImageBitmap(blurBitmap);
                                            iv_titlebg.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                    }.start();
                }

            }

        });
        // Each time LocalFileBar enters edit mode it asks for a new selection bar. item and type
        // are not used, so every group gets the same delete, upload and rename actions.
        mLocalFileBar.setPopEditBarFactory(new GroupListBar.PopupEditionBarFactory() {

            @Override
            public SelectionBar makeEditionBarAndShow(GroupViewItem item, int type) {
                return popupLocalSelectionBar(mLocalFileBar, mContentView);
            }
        });


        mLocalFileBar.setOnClickHeadBarListener(onClickSelectOtherFiles);
        mLocalFileBar.setOnGetDataListener(dataListener);
        ll_mainsub.addView(mLocalFileBar.getContentView());

        // A folder tap swaps LocalFileBar's content to that folder's files from dataSet and closes
        // the panel and the overlay.
        mRootMediaFileManagerBar.setOnGetItemClickListener(new RootMediaFileManagerBar.OnGetItemClickListener() {
            @Override
            public void getData(String path) {
                mLocalFileBar.refreshNew(dataSet.get(path));
                rl_folder_container.setVisibility(View.GONE);
                rl_lose_focus_container.setVisibility(View.GONE);
            }
        });
        rl_folder_container.addView(mRootMediaFileManagerBar.getContentView());
        // The content view is set only after all child views have been added to it.
        setContentView(mContentView);

        // Pulling in mode 1 closes the page with a slide-out to the right and returns true to take
        // the gesture; any other mode returns false.
        mContentView.setOnPullToFlyListener(new PullToFlyListener() {
            @Override
            public boolean onPullToFlylistener(int mode) {
                boolean isDrag = true;
                if (mode == 1) {
                    finish();
                    overridePendingTransition(com.welvirix.foreamcloud.R.anim.stay, R.anim.trans_out_right);
                } else {
                    isDrag = false;
                }

                return isDrag;
            }

        });

    }

    /**
     * Converts the path list to an array and asks the media scanner to index those files; the
     * completion callback ignores its result.
     */
    private void updateGallery(ArrayList<String> filename) {
        String[] filenames = new String[filename.size()];
        filenames = filename.toArray(filenames);
        MediaScannerConnection.scanFile(this, filenames, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume refreshes the list after returning from the chooser, the
        // viewer or another app that may have changed storage.
        mLocalFileBar.initData();
    }


    /**
     * Asks the media scanner to scan one path and logs the scanned path and the content URI it
     * reports.
     */
    public void scanDirAsync(Context ctx, String dir) {

        MediaScannerConnection.scanFile(this, new String[]{dir.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Builds the selection bar for LocalFileBar with delete (option 0), upload (option 1) and
     * rename (option 2), attaches it to the content view and returns it.
     */
    private SelectionBar popupLocalSelectionBar(final ListEditController editCtrl, View parentView) {
        SelectionBar editionBar = new SelectionBar(getActivity(), editCtrl);
        editionBar.addAction(R.drawable.sl_action_delete, R.string.delete, 0, 1);
        editionBar.addAction(R.drawable.sl_action_upload, R.string.upload, 1, 1);
        editionBar.addAction(R.drawable.sl_action_rename, R.string.rename, 2, 0);

        editionBar.setTitleBarRunner(new SelectionBar.TitleFunctionRunner() {
            public void clickFunc(View v, int titleOption) {

                // The selection is read at tap time. An empty selection shows a hint and runs no
                // action.
                List<File> files = mLocalFileBar.getAllSelectedFiles();
                if (files.size() == 0) {
                    AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.string.please_select_file);
                } else {
                    switch (titleOption) {
                        case 0: {
                            LocalFileEdition edition = new LocalFileEdition();
                            // After deletion, only the files reported back as done are removed
                            // from the list.
                            edition.deleteFiles(getActivity(), files, new LocalFileEdition.OnEditionDoneListener() {
                                @Override
                                public void onEditionDone(List<File> files) {
                                    mLocalFileBar.removeDatas(files);
                                }
                            });
                            break;
                        }
                        case 1:
                            LocalFileEdition edition = new LocalFileEdition();
                            edition.uploadFiles(getActivity(), files, new LocalFileEdition.OnEditionDoneListener() {
                                @Override
                                public void onEditionDone(List<File> files) {
                                    AlertDialogHelper.showWelvirixHintDialog(getActivity(), R.drawable.p_icon_success,
                                            R.string.added_upload_task);

                                }
                            });
                            break;
                        case 2:
                            final LocalFileEdition edition2 = new LocalFileEdition();
                            // Rename acts on the first selected file only. When it is done, that
                            // list entry is replaced by the renamed file.
                            edition2.renameFile(getActivity(), files.get(0), new LocalFileEdition.OnEditionModifyDoneListener() {

                                @Override
                                public void onEditionModifyDone(File oldFile,
                                                                File newFile) {
                                    mLocalFileBar.replaceItemInGroupList(oldFile, newFile);
                                }

                            });
                            break;
                    }
                }

            }

        });
        editionBar.attachView(mContentView);
        return editionBar;
    }


    /**
     * 本地照片
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 opens MyPostsActivity on success. Request 2 handles a chooser pick: a file URI
        // gives its path directly, a content URI is resolved through the MediaStore DATA column,
        // and the file is used only when a path was found.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(getActivity(),
                            MyPostsActivity.class);
                    startActivity(intent);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    String picturePath = null;

                    if (data != null) {
                        Uri selectedImage = data.getData();
                        String uriString = selectedImage.toString();
                        if (uriString.startsWith("file")) {
                            picturePath = selectedImage.getPath();
                        } else if (uriString.startsWith("content")) {
                            String[] filePathColumn = { MediaStore.Images.Media.DATA };
                            Cursor cursor = getActivity().getContentResolver()
                                    .query(selectedImage, filePathColumn, null,
                                            null, null);
                            if (cursor != null) {
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                if (cursor.moveToFirst() && columnIndex >= 0) {
                                    picturePath = cursor.getString(columnIndex);
                                }
                                cursor.close();
                            }
                        }

                        if (picturePath != null) {
                            // The path is lower-cased so the extension test ignores case. Each
                            // pattern must match the whole string, so the path has to end with the
                            // extension: "/dcim/clip.MP4" becomes ".../clip.mp4" and passes, while
                            // "clip.mp4.tmp" fails the test.
                            String file = picturePath.toLowerCase(Locale
                                    .getDefault());
                            if (!file.matches(".*\\.mp4")
                                    && !file.matches(".*\\.jpg")
                                    && !file.matches(".*\\.png")
                                    && !file.matches(".*\\.mov")
                                    && !file.matches(".*\\.bmp")) {
                                AlertDialogHelper
                                        .showWelvirixHintDialog(getActivity(),
                                                R.drawable.p_icon_fail,
                                                R.string.not_support_this_function);
                                break;
                            }

                            File fullFileName = new File(picturePath);

                            // A supported file becomes an upload task and the user sees a success
                            // hint. Both this branch and the unsupported branch break out to
                            // super.onActivityResult.
                            TaskUtil.uploadLocalFile(fullFileName);

                            AlertDialogHelper.showWelvirixHintDialog(getActivity(),
                                    R.drawable.p_icon_success,
                                    R.string.added_upload_task);
                            break;
                        }

                    }
                    // Reached when the result is OK but there is no data or no path could be
                    // resolved; the method then returns without calling super.
                    return;
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns a darkened copy of the bitmap. The colour matrix adds -120 to each of red, green and
     * blue and keeps alpha, so a channel of 200 becomes 80 and one of 90 is clamped to 0. The copy
     * uses ARGB_4444, which keeps only 4 bits per channel.
     */
    private Bitmap ImageCrop(Bitmap bitmap) {
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int brightness = -120;


        Bitmap tBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        ColorMatrix cMatrix = new ColorMatrix();

        cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
                brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });

        Paint paint = new Paint();

        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        Canvas canvas = new Canvas(tBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return tBitmap;
    }


    /**
     * Handles the overlay tap. rl_bottom_bar is registered as well but has no case here, so its
     * taps do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_lose_focus_container:
                rl_lose_focus_container.setVisibility(View.GONE);
                // The panel is animated out only when it is visible, so an already hidden panel
                // does not slide.
                if (rl_folder_container.getVisibility() == View.VISIBLE) {
                    CommonAnimation.popPushBottomView(rl_folder_container, false);
                }

                break;
        }
    }

}
