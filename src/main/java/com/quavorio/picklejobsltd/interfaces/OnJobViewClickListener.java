/*
 * Callback that reports which action the user chose and the job it applies to.
 */
package com.quavorio.picklejobsltd.interfaces;

import com.quavorio.picklejobsltd.enumeration.EJobAction;
import com.quavorio.picklejobsltd.model.PJob;

public interface OnJobViewClickListener {
    void onJobAction(EJobAction jobAction, PJob job);
}
