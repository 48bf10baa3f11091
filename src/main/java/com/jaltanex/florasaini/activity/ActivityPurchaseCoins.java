package com.jaltanex.florasaini.activity;

import com.jaltanex.florasaini.R;

/** The coin purchase screen: its title and the balance; the app holds no purchase flow. */
public class ActivityPurchaseCoins extends WalletActivity {

    @Override
    protected int getScreenTitle() {
        return R.string.title_purchase_coins;
    }
}
