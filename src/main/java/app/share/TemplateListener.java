/*
 * Receives a page of loaded share templates and whether more remain.
 */
package app.share;

import com.obrerel.model.ShareTemplate;

import java.util.ArrayList;

public interface TemplateListener {
    void onTemplatesLoaded(int page, ArrayList<ShareTemplate> templates, boolean loadMore);
}
