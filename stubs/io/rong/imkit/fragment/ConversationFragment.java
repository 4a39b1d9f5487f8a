// Stand-in for the RongCloud IM kit's conversation view (io.rong.imkit.fragment.ConversationFragment):
// the messages of the conversation its screen was opened for (targetId of the screen's data URI) and
// a text input with a send button (tags "rc_list", "rc_input", "rc_send"). A tap on a message goes to
// the app's ConversationBehaviorListener.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment implements RongIMClient.OnMessageStoredListener {
    private final List<Message> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String targetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = getActivity().getIntent().getData();
        targetId = data == null ? null : data.getQueryParameter("targetId");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getActivity());
        list.setTag("rc_list");
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
                if (l != null) l.onMessageClick(getActivity(), view, messages.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        input.setTag("rc_input");
        input.setHint("输入消息");
        Button send = new Button(getActivity());
        send.setTag("rc_send");
        send.setText("发送");
        send.setEnabled(targetId != null);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text.trim())) return;
                input.setText("");
                // This stub always sends into a private conversation, whatever conversation type
                // the screen's URI names. The IM kit takes the type from the URI.
                RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, targetId,
                        TextMessage.obtain(text), null, null, null);
            }
        });
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        root.addView(bar);
        if (targetId != null) RongIM.getInstance().getRongIMClient().addOnMessageStoredListener(this);
        reload();
        return root;
    }

    @Override
    public void onDestroyView() {
        RongIM.getInstance().getRongIMClient().removeOnMessageStoredListener(this);
        super.onDestroyView();
    }

    @Override
    public void onStored(Message message) {
        if (message.getTargetId().equals(targetId)) reload();
    }

    private void reload() {
        messages.clear();
        adapter.clear();
        List<Message> history = targetId == null ? null : RongIM.getInstance().getRongIMClient()
                .getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, -1, Integer.MAX_VALUE);
        if (history != null) messages.addAll(history);
        for (Message m : messages) {
            // Picture messages show here only as the text "[图片]". The IM kit shows the picture
            // itself in the message list.
            adapter.add(m.getContent() instanceof TextMessage ? ((TextMessage) m.getContent()).getContent() : "[图片]");
        }
    }
}
