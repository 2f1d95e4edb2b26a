/*
 * Callback that delivers the whole set of selected categories at once, not single changes.
 */
package com.quavorio.picklejobsltd.interfaces;

import com.quavorio.picklejobsltd.model.Category;

import java.util.Set;

public interface OnCategorySelectListener {
	void OnCategorySelect(Set<Category> selectedCategory);
}
