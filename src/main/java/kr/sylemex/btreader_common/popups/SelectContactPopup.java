/*
 * Hosts a ContactsListFragment and returns the picked contact as a JSON string in the "contact"
 * extra with RESULT_OK. The caller sets "max_selectable_count". With a count of 1, the OK button
 * is hidden and the selection ends through the fragment's onContactSelected callback. With a
 * higher count, the OK button ends it. Cancel and the home-up button finish without calling
 * setResult.
 */
package kr.sylemex.btreader_common.popups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import kr.sylemex.btreader_common.R;
import kr.sylemex.btreader_common.fragments.ContactsListFragment;
import kr.sylemex.btreader_common.listeners.OnContactsSelectedListener;

public class SelectContactPopup extends Activity implements OnContactsSelectedListener {

    private ContactsListFragment _contactsListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_select_contact);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The count defaults to 1 when the caller omits the extra, which gives single-select mode.
        int maxSelectableCount = getIntent().getIntExtra("max_selectable_count", 1);
        if (savedInstanceState == null) {
            _contactsListFragment = new ContactsListFragment(maxSelectableCount);
            getFragmentManager().beginTransaction().add(R.id.contact_list, _contactsListFragment).commit();
        } else {
            // Recreated: the system has restored the list, which is the one the user picks on
            _contactsListFragment = (ContactsListFragment) getFragmentManager().findFragmentById(R.id.contact_list);
        }

        Button btnOk = (Button) findViewById(R.id.btn_ok);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);

        // In single-select mode the only way to return a result is onContactSelected.
        if (maxSelectableCount == 1) {
            btnOk.setVisibility(View.GONE);
        }

        btnOk.setOnClickListener(btnClickListener);
        btnCancel.setOnClickListener(btnClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Home-up closes without a result, just like cancel.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onContactSelected() {
        onSelectEnd();
    }

    /**
     * The JSON comes from the fragment field, so this depends on onCreate having set or recovered
     * that field.
     */
    public void onSelectEnd() {
        Intent intent = new Intent();
        intent.putExtra("contact", _contactsListFragment.selectedContactJsonString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any other view sharing this listener, which in practice is the cancel button,
            // finishes without setting a result.
            if (v.getId() == R.id.btn_ok) {
                onSelectEnd();
            } else {
                finish();
            }
        }
    };
}
