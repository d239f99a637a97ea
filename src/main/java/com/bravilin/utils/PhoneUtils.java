package com.bravilin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.databinding.DialogQliqAssistedCallBinding;
import com.bravilin.databinding.DialpadKeyBinding;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.Click2CallService;
import com.bravilin.ui.qliqconnect.QliqUrlSpan;
import com.bravilin.ui.qliqconnect.agentview.AgentViewUrlSpan;

/**
 * Phone numbers in the UI: validation, calling, and tappable numbers in message text.
 */
public class PhoneUtils {
    private static final String TAG = "PhoneUtils";

    /**
     * Tells whether the list showing the text is selecting items; a tapped number then does not
     * start a call.
     */
    public interface ActionModeListener {
        boolean isActionMode();
    }

    public static boolean isEmailValid(final CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isPhoneValid(final CharSequence phone) {
        return phone != null && Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Shows the assisted-call dial pad with the number filled in; its dial button asks the server
     * (click2call) to ring the user's own mobile and connect it to the number. name is the contact
     * the number belongs to.
     */
    public static void onCallPressed(Activity activity, String name, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final DialogQliqAssistedCallBinding binding = DialogQliqAssistedCallBinding.inflate(activity.getLayoutInflater());
        binding.tvUsername.setText(name);
        binding.digits.setText(phoneNumber);
        DialpadKeyBinding[] keys = {binding.keypadLayout.zero, binding.keypadLayout.one, binding.keypadLayout.two,
                binding.keypadLayout.three, binding.keypadLayout.four, binding.keypadLayout.five, binding.keypadLayout.six,
                binding.keypadLayout.seven, binding.keypadLayout.eight, binding.keypadLayout.nine,
                binding.keypadLayout.star, binding.keypadLayout.pound};
        String[] letters = {"+", "", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "", ""};
        for (int i = 0; i < keys.length; i++) {
            final String digit = i < 10 ? String.valueOf(i) : i == 10 ? "*" : "#";
            keys[i].dialpadKeyNumber.setText(digit);
            keys[i].dialpadKeyLetters.setText(letters[i]);
            keys[i].getRoot().setOnClickListener(v -> binding.digits.append(digit));
        }
        binding.deleteButton.setOnClickListener(v -> {
            CharSequence digits = binding.digits.getText();
            if (digits.length() > 0) {
                binding.digits.setText(digits.subSequence(0, digits.length() - 1));
            }
        });
        binding.dialogCancel.setOnClickListener(v -> dialog.dismiss());
        binding.dialButton.setOnClickListener(v -> {
            binding.loadingView.setVisibility(View.VISIBLE);
            new Click2CallService(activity).enqueue(QliqPreferences.getUserName(), QliqPreferences.getPassword(),
                    QliqUserDAO.getMyUser().mobile, binding.digits.getText().toString(), result -> activity.runOnUiThread(() -> {
                        binding.loadingView.setVisibility(View.GONE);
                        if (result.errorMessage == null) {
                            dialog.dismiss();
                        }
                        UIUtils.showMessage(activity, activity.getString(R.string.assisted_call),
                                result.errorMessage == null ? activity.getString(R.string.assisted_call_placed) : result.errorMessage);
                    }));
        });
        dialog.setContentView(binding.getRoot());
        dialog.show();
    }

    /**
     * A tapped "tel:" link in a message.
     */
    public static void onPhoneUrlPressed(Context context, Uri telUri) {
        dial(context, telUri);
    }

    private static void dial(Context context, Uri telUri) {
        Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No dialer for " + telUri, e);
        }
    }

    /**
     * Makes the phone numbers in the text view's text tappable: existing "tel:" links, or the
     * numbers Linkify finds when the text has no links yet, get a span that calls
     * onPhoneUrlPressed unless actionModeListener reports action mode (it may be null); a link to
     * the user's own web server opens as an agentView link (AgentViewUrlSpan). Returns true when
     * the text has at least one such number.
     */
    public static boolean replaceTelSpans(Context context, TextView textView, final ActionModeListener actionModeListener) {
        CharSequence text = textView.getText();
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Spannable spannable = new SpannableString(text);
        if (spannable.getSpans(0, spannable.length(), URLSpan.class).length == 0) {
            Linkify.addLinks(spannable, Linkify.PHONE_NUMBERS);
        }
        boolean replaced = false;
        boolean agentView = false;
        String server = Uri.parse(ServerApi.getBaseUrlForUser(QliqPreferences.getUserName())).getHost();
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            if (TextUtils.equals(server, Uri.parse(span.getURL()).getHost())) {
                spannable.removeSpan(span);
                spannable.setSpan(new AgentViewUrlSpan(span.getURL()), start, end, flags);
                agentView = true;
                continue;
            }
            if (!span.getURL().startsWith("tel:")) {
                continue;
            }
            spannable.removeSpan(span);
            spannable.setSpan(new QliqUrlSpan(context, span.getURL()) {
                @Override
                public void onClick(View widget) {
                    if (actionModeListener == null || !actionModeListener.isActionMode()) {
                        super.onClick(widget);
                    }
                }
            }, start, end, flags);
            replaced = true;
        }
        if (replaced || agentView) {
            // A text view's autoLink would linkify the text anew and drop these spans.
            int autoLink = textView.getAutoLinkMask();
            textView.setAutoLinkMask(0);
            textView.setText(spannable);
            textView.setAutoLinkMask(autoLink);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return replaced;
    }
}
