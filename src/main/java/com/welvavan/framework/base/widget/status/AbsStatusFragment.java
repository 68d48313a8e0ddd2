/*
 * Base fragment that carries a Parcelable statement across its lifecycle and holds retry and empty
 * click listeners for subclasses to use. The statement comes from the arguments on first creation
 * and from saved state after recreation, and it is written back on every save so both paths see
 * the same value.
 */
package com.welvavan.framework.base.widget.status;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.Toasts;
import com.welvavan.ui.component.R;

public abstract class AbsStatusFragment<T extends Statement> extends Fragment implements ClickListenerHost {
    protected static final String STATEMENT_KEY = "STATEMENT";

    protected View.OnClickListener retryListener;
    protected View.OnClickListener emptyListener;

    protected T statement;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, so a statement replaced after creation survives
        // recreation instead of reverting to the one passed in.
        if (savedInstanceState == null) {
            Bundle arguement = getArguments();
            if (arguement != null) {
                statement = arguement.getParcelable(STATEMENT_KEY);
            }
        } else {
            statement = savedInstanceState.getParcelable(STATEMENT_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATEMENT_KEY, statement);
    }

    @Override
    public void setEmptyListener(View.OnClickListener listener) {
        emptyListener = listener;
    }

    @Override
    public void setRetryListener(View.OnClickListener listener) {
        retryListener = listener;
    }

    public void showNetworkError() {
        Toasts.makeText(AppConfig.getInstance().getAppContext(),
            R.string.str_network_not_capable, 0).show();
    }
}
