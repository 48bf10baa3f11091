/*
 * Shows the wallet screen with a title from getScreenTitle and the session's coin balance from
 * SingletonUserInfo. A subclass such as ActivityPurchaseCoins changes the title by overriding
 * getScreenTitle.
 */
package com.jaltanex.florasaini.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jaltanex.florasaini.R;
import com.jaltanex.florasaini.commonclasses.SingletonUserInfo;

/** The fan's wallet: its title and the coin balance of the session. */
public class WalletActivity extends RazrActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        TextView tvTitle = findViewById(R.id.tv_wallet_title);
        TextView tvBalance = findViewById(R.id.tv_wallet_balance);
        tvTitle.setText(getScreenTitle());
        String balance = SingletonUserInfo.getInstance().getWalletBalance();
        // With no session loaded the balance is null, and "-" is shown instead.
        tvBalance.setText(getString(R.string.str_wallet_balance, balance != null ? balance : "-"));
    }

    protected int getScreenTitle() {
        return R.string.title_wallet;
    }
}
