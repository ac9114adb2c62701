/*
 * Immutable record of a view registered as a friendly obstruction. It holds the view through a
 * ViewReference, plus the view's class name, purpose and description.
 */
package app.omid;

import android.view.View;

import app.ref.ViewReference;

import com.iab.omid.library.transsnet.adsession.FriendlyObstructionPurpose;

public class FriendlyObstruction {

    private final ViewReference view;

    private final String className;

    private final FriendlyObstructionPurpose purpose;

    private final String description;

    public FriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String description) {
        this.view = new ViewReference(view);
        // Captured at construction. A null view throws NullPointerException here, and anonymous
        // view classes give a null name.
        this.className = view.getClass().getCanonicalName();
        this.purpose = purpose;
        this.description = description;
    }

    public ViewReference getView() {
        return this.view;
    }

    public String getClassName() {
        return this.className;
    }

    public FriendlyObstructionPurpose getPurpose() {
        return this.purpose;
    }

    public String getDescription() {
        return this.description;
    }
}
