// Stand-in for the RongCloud IM kit (not served by any registry): in-process, see README.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * A conversation screen's input bar: the text input, the send button and a "+" button that opens
 * the panel of plugins (RongExtensionManager's modules). Sending hands the text to the screen's
 * IExtensionClickListener and empties the input.
 */
public class RongExtension extends LinearLayout {

    private final EditText input;
    private final LinearLayout pluginPanel;
    private IExtensionClickListener listener;
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private IPluginModule pendingPlugin;

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pluginPanel.setVisibility(pluginPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        bar.addView(plus);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendToggleClick(v, input.getText().toString());
                }
                input.setText("");
            }
        });
        bar.addView(send);
        addView(bar);
        pluginPanel = new LinearLayout(context);
        pluginPanel.setVisibility(GONE);
        addView(pluginPanel);
    }

    /** The conversation this bar sends into, the screen it belongs to, and who hears the send button. */
    public void setConversation(Fragment fragment, Conversation.ConversationType type, String targetId,
                                IExtensionClickListener listener) {
        this.fragment = fragment;
        this.conversationType = type;
        this.targetId = targetId;
        this.listener = listener;
        pluginPanel.removeAllViews();
        for (DefaultExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            for (final IPluginModule plugin : module.getPluginModules(type)) {
                Button entry = new Button(getContext());
                entry.setText(plugin.obtainTitle(getContext()));
                entry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collapseExtension();
                        plugin.onClick(RongExtension.this.fragment, RongExtension.this);
                    }
                });
                pluginPanel.addView(entry);
            }
        }
    }

    public EditText getInputEditText() {
        return input;
    }

    /** Closes the plugin panel, leaving the input bar alone. */
    public void collapseExtension() {
        pluginPanel.setVisibility(GONE);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** Starts a screen for a plugin; its answer goes back to the plugin through onActivityPluginResult. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        pendingPlugin = plugin;
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The conversation screen hands on the answers of the screens it started. */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        if (pendingPlugin != null) {
            IPluginModule plugin = pendingPlugin;
            pendingPlugin = null;
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
