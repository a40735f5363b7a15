/*
 * Dial pad fragment hosted inside CallMainFragment. Keys add to a number display and the delete
 * button trims it. The dial button passes a non-empty number to the parent's openWaitingScreen,
 * and clearInput lets the parent reset the display.
 */
package net.branovio.ticket.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.branovio.ticket.R;
import net.branovio.ticket.base.BaseFragment;

/**
 * Dial board of CallMainFragment: each keypad key appends the character in its tag, dial hands
 * the number to the parent.
 */
public class CallBoardFragment extends BaseFragment {

    private TextView tvNum;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvNum = view.findViewById(R.id.tv_board_num);
        ViewGroup keypad = view.findViewById(R.id.board_keypad);
        // The keypad is read as rows of keys. Every direct child of board_keypad must be a
        // ViewGroup and every key must carry a String tag, or the casts fail.
        for (int i = 0; i < keypad.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) keypad.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                row.getChildAt(j).setOnClickListener(key -> tvNum.append((String) key.getTag()));
            }
        }
        view.findViewById(R.id.btn_board_delete).setOnClickListener(v -> {
            CharSequence num = tvNum.getText();
            // An empty display is left as it is; otherwise one character is dropped from the end.
            if (num.length() > 0) {
                tvNum.setText(num.subSequence(0, num.length() - 1));
            }
        });
        view.findViewById(R.id.btn_board_dial).setOnClickListener(v -> {
            String num = tvNum.getText().toString();
            if (!num.isEmpty()) {
                ((CallMainFragment) getParentFragment()).openWaitingScreen(num);
            }
        });
    }

    public void clearInput() {
        tvNum.setText("");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_call_board;
    }
}
