/*
 * Holds the live-room chat messages for a RecyclerView in time order and renders each one as
 * HTML-coloured text, an inline image, or both. appendMessage adds incoming messages at the end,
 * refresh inserts a page of older messages at the front, and getOldestMsgId gives the id at the
 * front so the caller can request the page before it. onBindViewHolder styles each row by message
 * type and by sender role, and HTML-escapes names and text before wrapping them in font tags.
 * Messages are removed one at a time by id or all at once.
 */
package com.renvelio.mfb.course.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.renvelio.mfb.course.R;
import com.renvelio.mfb.course.bean.ImageBean;
import com.renvelio.mfb.course.bean.LiveChatMsgBean;
import com.renvelio.mfb.course.bean.MediaInfoBean;
import com.renvelio.mfb.course.cache.UserCache;
import com.renvelio.mfb.course.utils.MediaJumpUtils;
import com.renvelio.mfb.course.utils.UnitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间聊天列表
 **/
public class LiveChatAdapter extends RecyclerView.Adapter<LiveChatAdapter.LiveViewHolder> {
    private List<LiveChatMsgBean> datas;
    private Context context;

    public LiveChatAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    /**
     * 在最后添加新消息
     */
    public void appendMessage(LiveChatMsgBean bean) {
        // A null bean is ignored; add at index datas.size() appends to the end, and
        // notifyDataSetChanged then rebinds every row for each new message.
        if (bean!=null) {
            datas.add(datas.size(), bean);
            notifyDataSetChanged();
        }
    }

    /**
     * 在列表最前面新增数据
     */
    public void refresh(List<LiveChatMsgBean> list) {
        // Unlike the other adapters' refresh, this does not clear the list: the given list goes in
        // at index 0 in its own order, so it must hold older messages ordered oldest first.
        // Example: with ids [5,6] present, refresh([3,4]) gives [3,4,5,6].
        if (null != list) {
            datas.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除单条消息
     */
    public void removeMessage(int id){
        if (null!=datas) {
            // Only the first message with a matching id is removed. The break right after remove
            // stops the for-each loop from advancing its iterator over the changed list, which
            // would throw ConcurrentModificationException.
            for (LiveChatMsgBean liveChatMsgBean : datas) {
                if (liveChatMsgBean.getId() == id){
                    datas.remove(liveChatMsgBean);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 删除全部消息
     */
    public void removeMessage(){
        if (null!=datas){
            datas.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 获取列表中最上面一条消息id
     */
    public int getOldestMsgId() {
        // An empty list yields 0, and otherwise the id at index 0, which after refresh is the
        // oldest message loaded.
        if (null != datas&& datas.size() != 0) {
            return datas.get(0).getId();
        }
        return 0;
    }

    @Override
    public LiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout's root layout parameters are not applied from
        // the RecyclerView.
        return new LiveViewHolder(View.inflate(context, R.layout.adapter_live_chat, null));
    }

    @Override
    public void onBindViewHolder(LiveViewHolder holder, int position) {
        LiveChatMsgBean liveChatMsgBean = datas.get(position);
        // Rows are recycled, so every optional view is hidden first and only the branch for this
        // message turns its own views back on.
        holder.rl.setVisibility(View.GONE);
        holder.iv.setVisibility(View.GONE);
        holder.nameTv.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);
        String message = null;

        // Types 2 to 5 are system notices with the info icon, 1 and 6 colour the whole line, 7
        // colours only the name prefix, and 8 shows an image. Any other type leaves message null,
        // so the row stays fully hidden.
        switch (liveChatMsgBean.getType()) {
            case 2://用户进入(type:2)
            case 5://讨论结束(type:5)
            case 3://用户离开(type:3)
            case 4://支付成功，您的权限已开通(4)
                //type_info
                holder.iv.setVisibility(View.VISIBLE);
                message = "<font color='#FA5B3C'>" + getText(liveChatMsgBean) + "</font>";
                break;
            case 1://聊天消息(type:1)
            case 6://聊天文字(type:6)
                // Role 3 gets a teacher suffix, role 4 an assistant suffix, and role 1 is split
                // into the current user and others. Any other role leaves message null, so the
                // text is not shown.
                if (liveChatMsgBean.getUserInfo().getRoleId() == 3) { //老师
                    message = "<font color='#F9684C'>" + getName(liveChatMsgBean) + "老师：" + getText(liveChatMsgBean) + "</font>";
                } else if (liveChatMsgBean.getUserInfo().getRoleId() == 4) { //助教
                    message = "<font color='#F9684C'>" + getName(liveChatMsgBean) + "助教：" + getText(liveChatMsgBean) + "</font>";
                } else if (liveChatMsgBean.getUserInfo().getRoleId() == 1) {//学生
                    if (liveChatMsgBean.getUserId() == UserCache.getInstance().getUserId()) { //自己
                        message = "<font color='#4073FA'>" + getName(liveChatMsgBean) + "：" + getText(liveChatMsgBean) + "</font>";
                    } else {
                        // For other students the name and the text sit in separate font tags, so
                        // they get two different greys.
                        message = "<font color='#999999'>" + getName(liveChatMsgBean) + "：</font><font color='#666666'>" + getText(liveChatMsgBean) + "</font>";
                    }
                }

                break;
            case 7: //单聊文字消息（type:7）
                if (liveChatMsgBean.getUserInfo().getRoleId() == 3) { //老师
                    // In type 7 only the name prefix is inside a font tag; the message text takes
                    // the TextView's own colour.
                    message = "<font color='#F9684C'>" + getName(liveChatMsgBean) + "老师：</font>" + getText(liveChatMsgBean);
                } else if (liveChatMsgBean.getUserInfo().getRoleId() == 4) { //助教
                    message = "<font color='#F9684C'>" + getName(liveChatMsgBean) + "助教：</font>" + getText(liveChatMsgBean);
                } else if (liveChatMsgBean.getUserInfo().getRoleId() == 1) {//学生
                    if (liveChatMsgBean.getUserId() == UserCache.getInstance().getUserId()) { //自己
                        message = "<font color='#4073FA'>" + getName(liveChatMsgBean) + "：</font>" + getText(liveChatMsgBean);
                    } else {
                        message = "<font color='#999999'>" + getName(liveChatMsgBean) + "：</font>" + getText(liveChatMsgBean);
                    }
                }
                break;

            case 8: //图片（type:8）
                if (liveChatMsgBean.getUserInfo().getRoleId() == 3) { //老师
                    message = "<font color='#F9684C'>" + getName(liveChatMsgBean) + "老师：</font>";
                } else if (liveChatMsgBean.getUserInfo().getRoleId() == 4) { //助教
                    message = "<font color='#F9684C'>" + getName(liveChatMsgBean) + "助教：</font>";
                } else if (liveChatMsgBean.getUserInfo().getRoleId() == 1) {//学生
                    if (liveChatMsgBean.getUserId() == UserCache.getInstance().getUserId()) { //自己
                        message = "<font color='#4073FA'>" + getName(liveChatMsgBean) + "：</font>";
                    } else {
                        message = "<font color='#999999'>" + getName(liveChatMsgBean) + "：</font>";
                    }
                }

                // The type 8 message body is a JSON object parsed into ImageBean; its width and
                // height are used only to choose the thumbnail's shape.
                ImageBean imageBean = JSON.parseObject(liveChatMsgBean.getMessage(), ImageBean.class);
                if (null != imageBean) {
                    holder.rl.setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
                    // Portrait images get a 60 dp wide, 80 dp tall box, landscape images 80 by 60,
                    // and square ones 60 by 60. Example: width 1080 and height 1920 take this
                    // first branch, giving 60 dp by 80 dp.
                    if (imageBean.getHeight() > imageBean.getWidth()) {
                        layoutParams.height = (int) UnitUtil.dp2px(80);
                        layoutParams.width = (int) UnitUtil.dp2px(60);
                    } else if (imageBean.getWidth() > imageBean.getHeight()) {
                        layoutParams.height = (int) UnitUtil.dp2px(60);
                        layoutParams.width = (int) UnitUtil.dp2px(80);
                    } else {
                        layoutParams.height = (int) UnitUtil.dp2px(60);
                        layoutParams.width = (int) UnitUtil.dp2px(60);
                    }
                    holder.imageView.setLayoutParams(layoutParams);
                    Glide.with(context).load(imageBean.getImage()).into(holder.imageView);
                }
                // A tap opens the full-screen preview with a one-item list holding the remote
                // image URL, starting at index 0.
                holder.imageView.setOnClickListener(v -> {
                    List<MediaInfoBean> list = new ArrayList<>();
                    MediaInfoBean mediaInfoBean = new MediaInfoBean();
                    mediaInfoBean.setRemotePath(imageBean.getImage());
                    list.add(mediaInfoBean);
                    MediaJumpUtils.jump2NewImagePreview(list, 0);
                });
                break;
        }
        // Returning here leaves nameTv hidden; for an image message whose role matched no case,
        // the image block shown above stays visible.
        if (TextUtils.isEmpty(message)) return;
        holder.rl.setVisibility(View.VISIBLE);
        holder.nameTv.setVisibility(View.VISIBLE);
        // The Html.fromHtml overload with flags exists only from API 24 (N), so older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // noinspection deprecation
            holder.nameTv.setText(Html.fromHtml(message));
        } else {
            holder.nameTv.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        }
        // LinkMovementMethod lets link spans in the parsed text respond to taps.
        holder.nameTv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private String getName(LiveChatMsgBean liveChatMsgBean) {
        // htmlEncode makes characters such as < or & in a name show literally instead of being
        // read as markup. Missing user info gives an empty string, and String.valueOf turns a null
        // name into the text "null".
        return null != liveChatMsgBean.getUserInfo() ? TextUtils.htmlEncode(String.valueOf(liveChatMsgBean.getUserInfo().getRealName())) : "";
    }

    private String getText(LiveChatMsgBean liveChatMsgBean) {
        // The message is escaped the same way as the name, so chat text cannot add tags or change
        // the font colours around it.
        return TextUtils.htmlEncode(String.valueOf(liveChatMsgBean.getMessage()));
    }

    /**
     * Parses the HTML as onBindViewHolder does, then lays a ClickableSpan over each URLSpan it
     * finds, with the same start, end and flags.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // noinspection deprecation
            spannedHtml = Html.fromHtml(html);
        } else {
            spannedHtml = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        }
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
        for (final URLSpan span : urls) setLinkClickable(clickableHtmlBuilder, span);
        return clickableHtmlBuilder;
    }

    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }


    @Override
    public int getItemCount() {
        return null == datas ? 0 : datas.size();
    }

    /**
     * Caches the row's four views once per inflated row; rl wraps the text and image block that
     * binding hides or shows.
     */
    public static class LiveViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView nameTv;
        RelativeLayout rl;
        ImageView imageView;

        public LiveViewHolder(View itemView) {
            super(itemView);
            rl = itemView.findViewById(R.id.rl);
            iv = itemView.findViewById(R.id.iv_adapter_live_chat);
            nameTv = itemView.findViewById(R.id.tv_adapter_live_chat_name);
            imageView = itemView.findViewById(R.id.iv_adapter_live_chat_img);
        }
    }
}
