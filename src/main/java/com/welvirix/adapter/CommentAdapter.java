/*
 * Renders post comments as list rows and sends user actions on them to one OnFuncClickListener
 * supplied by the host. getItemView inflates or recycles a row, fills in avatar, name,
 * reply-highlighted text and relative time, then attaches fresh listeners bound to the current
 * comment. Long-pressing a row shows a copy-and-delete panel for the logged-in user's own comments
 * and a copy-only panel for others. lastDialog remembers the one open panel across all rows, and
 * while it is open the next tap on a row, avatar or text only closes it.
 */
package com.welvirix.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvirix.app.WelvirixApp;
import com.welvirix.font.FontManager;
import com.welvirix.util.HeadPortraitUtil;
import com.welvirix.util.StringUtil2;
import com.midenor.imageloader.ImageLoader;
import com.midenor.netdisk.model.PostComment;
import com.perfectmemory.camera.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CommentAdapter extends BaseFunctionAdapter<PostComment> {

    private static final String TAG = "CommentAdapter";
    Context mContext = null;
    public String specialSSID = null;
    private OnFuncClickListener mOnFuncClickListener;
    /**
     * The panel most recently opened by a long press, shared by every row; taps and clearView hide
     * it, and a new long press hides it before opening another.
     */
    private View lastDialog;
    private View curDialog;
    SpannableStringBuilder lastStyle;

    public CommentAdapter(Context c) {
        mContext = c;
    }


    public void setOnFuncClickListener(OnFuncClickListener ls) {
        mOnFuncClickListener = ls;
    }

    /**
     * Hands the whole list and its size to the base class's receiveList with null as the third
     * argument; a null list fails at list.size().
     */
    public void receiveData(List<PostComment> list) {
        receiveList(list, list.size(), null);
    }

    /**
     * Lets the host close an open copy or delete panel; does nothing when no panel is visible or
     * none was ever opened.
     */
    public void clearView() {
        if (lastDialog != null && lastDialog.getVisibility() == View.VISIBLE) {
            lastDialog.setVisibility(View.GONE);
        }
    }

    @Override
    public View getItemView(View convertView, ViewGroup parent, final PostComment data, FastScrollSectionIndexer mIndexer, int position) {
        final ViewHolder holder;
        final WelvirixApp fa = WelvirixApp.getInstance();
        final ImageLoader imageLoader = fa.getImageLoader();
        // A null convertView means a new row: inflate it, cache its children in a ViewHolder tag
        // and apply fonts once; recycled rows reuse the tag and keep the fonts already applied.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_new, null);
            holder.iv_portrait = (ImageView) convertView.findViewById(R.id.iv_portrait);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
            holder.rl_text_option = (ViewGroup) convertView.findViewById(R.id.rl_text_option);
            holder.rl_text_option_only = (ViewGroup) convertView.findViewById(R.id.rl_text_option_only);
            holder.ll_del = (ViewGroup) convertView.findViewById(R.id.ll_del);
            holder.tv_copy = (TextView) convertView.findViewById(R.id.tv_copy);
            holder.tv_copy_only = (TextView) convertView.findViewById(R.id.tv_copy_only);
            holder.tv_del = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(holder);
            FontManager.changeFonts(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String portraitUrl = HeadPortraitUtil.getPublicURL(data.getWriterId() + "", data.getWriterAvatarPicHash());

        imageLoader.bind(this, holder.iv_portrait, portraitUrl, R.drawable.p_post_head, -1, -1, -1, null, false, true);

        // A recycled row may still show a panel from its previous item, so both panels are hidden
        // and the text background is reset on every bind.
        holder.rl_text_option.setVisibility(View.GONE);
        holder.rl_text_option_only.setVisibility(View.GONE);
        holder.tv_desc.setBackgroundColor(mContext.getResources().getColor(R.color.home_bg_new));
        holder.tv_username.setText(data.getWriterName());
        // For a reply, the text gets an @name prefix and only that part is coloured: replying to
        // "ann" with "hi" gives "@ann hi", and the span 0 to 4 covers "@ann".
        if (data.getUsernameToReplyTo() != null) {
            String content = "@" + data.getUsernameToReplyTo() + " " + data.getContent();
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            style.setSpan(new ForegroundColorSpan(mContext.getResources()
                            .getColor(R.color.home_user_post_name)), 0,
                    data.getUsernameToReplyTo().length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_desc.setText(style);
        } else {
            String content = data.getContent();
            holder.tv_desc.setText(content);
        }
        holder.tv_desc.setLongClickable(true);
        convertView.setLongClickable(true);
        // A new SimpleDateFormat is built on each bind and passed to getPreTimeStr with the stored
        // create-time string.
        holder.tv_createtime.setText(StringUtil2.getPreTimeStr(mContext, data.getStrCreateTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())));
        // Listeners are replaced on every bind so they capture this position's comment and holder,
        // not those of the item the view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a panel is open, the tap only closes it, so a second tap is needed to reach
                // onClickItem.
                if (lastDialog != null && lastDialog.getVisibility() == View.VISIBLE) {
                    lastDialog.setVisibility(View.GONE);
                } else {
                    if (mOnFuncClickListener != null) {
                        mOnFuncClickListener.onClickItem(data);
                    }
                }
            }
        });
        holder.iv_portrait.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same dismiss-first rule as the row, but the second tap reports the comment
                // through onClickShotImage.
                if (lastDialog != null && lastDialog.getVisibility() == View.VISIBLE) {
                    lastDialog.setVisibility(View.GONE);
                } else {
                    if (mOnFuncClickListener != null) {
                        mOnFuncClickListener.onClickShotImage(data);
                    }
                }
            }
        });
        holder.tv_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastDialog != null && lastDialog.getVisibility() == View.VISIBLE) {
                    lastDialog.setVisibility(View.GONE);
                } else {
                    if (mOnFuncClickListener != null) {
                        mOnFuncClickListener.onClickItem(data);
                    }
                }
            }
        });
        holder.tv_desc.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only one panel may be open at a time, so the previous one, possibly in another
                // row, is hidden before this row's panel is shown.
                if (lastDialog != null) {
                    lastDialog.setVisibility(View.GONE);
                }
                // own comments get copy and delete, others only copy
                if (data.getWriterId() == fa.getCloudController().getLoginInfo().getUserId()) {
                    holder.rl_text_option.setVisibility(View.VISIBLE);
                    holder.rl_text_option_only.setVisibility(View.GONE);
                    curDialog = holder.rl_text_option;
                    lastDialog = curDialog;
                } else {
                    holder.rl_text_option_only.setVisibility(View.VISIBLE);
                    holder.rl_text_option.setVisibility(View.GONE);
                    curDialog = holder.rl_text_option_only;
                    lastDialog = curDialog;
                }
                // The open panel keeps the text view it belongs to as its tag.
                lastDialog.setTag(holder.tv_desc);
                // Returning true consumes the long press so the click listener does not also fire.
                return true;
            }
        });
        // The row repeats the text view's long-press logic, so pressing anywhere in the row opens
        // the same panel.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (lastDialog != null) {
                    lastDialog.setVisibility(View.GONE);
                }
                // Ownership is decided by comparing the comment's writer id with the logged-in
                // user's id from the cloud controller.
                if (data.getWriterId() == fa.getCloudController().getLoginInfo().getUserId()) {
                    holder.rl_text_option.setVisibility(View.VISIBLE);
                    holder.rl_text_option_only.setVisibility(View.GONE);
                    curDialog = holder.rl_text_option;
                    lastDialog = curDialog;
                } else {
                    holder.rl_text_option_only.setVisibility(View.VISIBLE);
                    holder.rl_text_option.setVisibility(View.GONE);
                    curDialog = holder.rl_text_option_only;
                    lastDialog = curDialog;
                }
                lastDialog.setTag(holder.tv_desc);
                return true;
            }
        });
        holder.tv_copy_only.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copy hides its panel first, then sends the displayed text, which for replies
                // includes the @name prefix.
                holder.rl_text_option_only.setVisibility(View.GONE);
                if (mOnFuncClickListener != null) {
                    mOnFuncClickListener.onTextCopy(holder.tv_desc.getText().toString());
                }
            }
        });
        holder.tv_copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.rl_text_option.setVisibility(View.GONE);
                if (mOnFuncClickListener != null) {
                    mOnFuncClickListener.onTextCopy(holder.tv_desc.getText().toString());
                }
            }
        });
        holder.tv_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete exists only in the own-comment panel; it hides that panel and passes the
                // comment to onTextDel, and nothing here removes it from the list.
                holder.rl_text_option.setVisibility(View.GONE);
                if (mOnFuncClickListener != null) {
                    mOnFuncClickListener.onTextDel(data);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the child views looked up once at inflation, so rebinding skips findViewById.
     */
    public class ViewHolder {
        ImageView iv_portrait;
        TextView tv_username;
        TextView tv_desc;
        TextView tv_createtime;
        LinearLayout ll_item;
        boolean hasQuotedComment = false;
        ViewGroup rl_text_option;
        ViewGroup rl_text_option_only;
        ViewGroup ll_del;
        TextView tv_copy;
        TextView tv_copy_only;
        TextView tv_del;
    }

    /**
     * Callbacks the host implements to act on avatar taps, item taps, copy and delete; every call
     * site checks for a null listener first.
     */
    public interface OnFuncClickListener {
        void onClickShotImage(PostComment data);

        void onClickItem(PostComment data);

        void onLongClickText(PostComment data);

        void onTextCopy(String content);

        void onTextDel(PostComment data);
    }
}
