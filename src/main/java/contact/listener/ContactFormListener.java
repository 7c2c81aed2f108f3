/*
 * A callback contract that receives the FormItem when a form is submitted.
 */
package contact.listener;

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.FormItem;

import calling.ui.BaseCallback;

public interface ContactFormListener extends BaseCallback {
    void onFormSubmitted(FormItem formItem);
}
