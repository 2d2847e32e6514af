/*
 * Lets the user buy either of two in-app products through a BillingHelper, each from its own
 * button. The screen closes at once if either product is already owned. A tap buys only when that
 * product is unowned and billing has reported ready, and an owned product gets a notice instead. A
 * finished purchase shows a thank-you dialog whose OK button closes the screen, and a restored
 * history closes the screen when either product is among the owned ones.
 */
package com.ralbevo.fullhd.otaku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import lib.billing.inapp.store.core.BillingHelper;
import lib.billing.inapp.store.core.PurchaseDetails;

public class PremiumActivity extends AppCompatActivity implements BillingHelper.Listener
{

    private BillingHelper billingProcessor;
    /**
     * Stays false until onBillingReady runs, and until then buy taps do nothing.
     */
    private boolean billingReady = false;

    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
    }

    @Override
    public void onPurchased(String productId, PurchaseDetails details)
    {
        // The thank-you dialog appears for any purchased product id; the screen closes when OK is
        // pressed.
        showMessageAndFinish("Notice: Thanks for your purchase!");

    }

    @Override
    public void onHistoryRestored()
    {
        // Becomes true if any owned product id equals either of the two ids; for example, an owned
        // list holding only the second id still counts as restored.
        boolean purchaseOwned = false;
        for (String productId : billingProcessor.listOwnedProducts())
        {
            if (TextUtils.equals(productId, "android.test.purchased") || TextUtils.equals(productId, "android.test.purchased2"))
            {
                purchaseOwned = true;
            }
        }

        if (purchaseOwned)
        {
            showNotice("Your purchase has been restored!");
            finish();
        } else
        {
            showNotice("You have not made your purchase yet!");
        }
    }

    @Override
    public void onBillingReady()
    {
        billingReady = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The helper gets the result first; super sees only the results the helper does not
        // consume.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, intent))
        {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The helper is created and initialized before the ownership check below, and it is
        // released in onDestroy.
        billingProcessor = new BillingHelper(this, "", this);
        billingProcessor.initialize();

        setContentView(R.layout.activity_premium);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // finish() only schedules the close, so the rest of onCreate still runs and wires the
        // buttons.
        if (billingProcessor.isPurchased("android.test.purchased") || billingProcessor.isPurchased("android.test.purchased2"))
        {
            finish();
        }

        // Back button
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Purchase Button
        Button buttonBuy1 = (Button) findViewById(R.id.btn_buy1);
        buttonBuy1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                purchaseProduct1();
            }
        });

        Button buttonBuy2 = (Button) findViewById(R.id.btn_buy2);
        buttonBuy2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                purchaseProduct2();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        if (billingProcessor != null)
        {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    private void purchaseProduct1()
    {
        // If the product is owned, a notice is shown. If it is unowned but billing is not ready,
        // the tap is ignored with no message.
        if (!(billingProcessor.isPurchased("android.test.purchased")))
        {
            if (billingReady)
            {
                billingProcessor.purchase(this, "android.test.purchased");
            }
        } else
        {
            showNotice("You already have this article!");
        }
    }

    private void purchaseProduct2()
    {
        if (!(billingProcessor.isPurchased("android.test.purchased2")))
        {
            if (billingReady)
            {
                billingProcessor.purchase(this, "android.test.purchased2");
            }
        } else
        {
            showNotice("You already have this article!");
        }
    }

    private void showMessage(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }

    private void showMessageAndFinish(String message)
    {
        // Unlike showMessage, this OK handler closes the activity, so the screen stays up until
        // the user dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });
        builder.create().show();
    }

    private void showNotice(String message)
    {
        // Notices are plain showMessage dialogs, so OK only dismisses them.
        showMessage("Notice: " + message);
    }
}
