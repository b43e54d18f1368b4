/*
 * A click listener for OrderDatabaseActivity. Its construction-time selector sends clicks to
 * onPrivacyLinkClick when 0 and to onSendButtonClick for any other value, passing the activity and
 * the clicked view.
 */
package unnamed;

import ru.caltarel.geotrail.ui.order.OrderDatabaseActivity;

public final class OrderDatabaseClickListener implements android.view.View.OnClickListener {
    public final int selector;

    public final OrderDatabaseActivity activity;

    public OrderDatabaseClickListener(final OrderDatabaseActivity activity, final int partitionIndex) {
        this.selector = partitionIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(final android.view.View v) {
        final int selector = this.selector;
        final OrderDatabaseActivity activity = this.activity;
        switch (selector) {
            default -> OrderDatabaseActivity.onSendButtonClick(activity, v);
            case 0 -> OrderDatabaseActivity.onPrivacyLinkClick(activity, v);
        }
    }
}
