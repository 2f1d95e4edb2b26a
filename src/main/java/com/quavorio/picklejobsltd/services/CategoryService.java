/*
 * Maps job categories and skills to display labels and to map-pin drawable resource ids. Skill
 * labels come straight from an ESkillType value. Each category method instead takes an int, turns
 * it into an EJobCategoryType by ordinal, and switches on the result. The four pin methods share
 * one shape: they start from the generic address pin, then swap in the category's variant for one
 * pin state (standard, active, interacted or owner) through getPinDrawable. Every method is static
 * and no state is kept, so calls may come in any order and from any thread.
 */
package com.quavorio.picklejobsltd.services;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.enumeration.EJobCategoryType;
import com.quavorio.picklejobsltd.enumeration.ESkillType;

/**
 * A plain holder of static lookups; nothing is ever stored on an instance, so callers use the
 * class name directly rather than constructing it.
 */
public class CategoryService {
    /**
     * Returns the human-readable label for a skill, built by a switch with one case per listed
     * constant; a null skillType makes the switch throw NullPointerException before any case runs.
     */
    public static String nameForSkill(ESkillType skillType) {
        // Starts empty so that any ESkillType constant without a case below falls out of the
        // switch and returns this initial value instead of failing.
        String name = "";
        // There is no default branch, so adding a constant to ESkillType compiles cleanly but
        // silently yields the empty initial label until a case is added here.
        switch (skillType) {
            case SKILL_ADMIN:
                name = "Admin";
                break;
            case SKILL_BABYSITTER:
                name = "Babysitter";
                break;
            case SKILL_BUILDING:
                name = "Building";
                break;
            case SKILL_COMPUTERS:
                name = "Computers";
                break;
            case SKILL_COOKING:
                name = "Cooking";
                break;
            case SKILL_COURIER:
                name = "Courier";
                break;
            case SKILL_DESIGN:
                name = "Design";
                break;
            // Kept fully upper-case, unlike the other labels, which use sentence case.
            case SKILL_DJ:
                name = "DJ";
                break;
            // Multi-word skill labels use sentence case with a space, so SKILL_DOG_WALKER gives
            // "Dog walker" with a lower-case w.
            case SKILL_DOG_WALKER:
                name = "Dog walker";
                break;
            case SKILL_ELECTRICIAN:
                name = "Electrician";
                break;
            case SKILL_GARDENER:
                name = "Gardener";
                break;
            case SKILL_HAIR:
                name = "Hair";
                break;
            case SKILL_HANDYMAN:
                name = "Handyman";
                break;
            // Written as two words, "Make up", even though the constant name runs them together.
            case SKILL_MAKEUP:
                name = "Make up";
                break;
            case SKILL_MECHANIC:
                name = "Mechanic";
                break;
            case SKILL_NAILS:
                name = "Nails";
                break;
            case SKILL_PACKING:
                name = "Packing";
                break;
            case SKILL_PAINTING:
                name = "Painting";
                break;
            case SKILL_PERSONAL_TRAINING:
                name = "Personal training";
                break;
            case SKILL_PET_HANDLER:
                name = "Pet handler";
                break;
            case SKILL_PLUMBING:
                name = "Plumbing";
                break;
            case SKILL_SHOPPING:
                name = "Shopping";
                break;
            case SKILL_TRANSLATOR:
                name = "Translator";
                break;
            // The four vehicle skills share the "With ..." prefix in sentence case.
            // nameForCategory spells its own vehicle labels in title case ("With Car", "With
            // Van"), so strings from the two methods never compare equal.
            case SKILL_WITH_BIKE:
                name = "With bike";
                break;
            case SKILL_WITH_CAR:
                name = "With car";
                break;
            case SKILL_WITH_MOTORBIKE:
                name = "With motorbike";
                break;
            case SKILL_WITH_VAN:
                name = "With van";
                break;
        }
        // The label is handed back as a literal; no localisation or string resource is consulted.
        return name;
    }

    /**
     * Returns the display label for a category given its ordinal in EJobCategoryType, not any
     * separate id field, so reordering the enum constants changes which label every stored id maps
     * to.
     */
    public static String nameForCategory(int categoryId) {
        // Remains empty for any EJobCategoryType constant that has no case below, and that empty
        // value is what gets returned.
        String name = "";
        // values() returns a fresh copy of the constants in declaration order, and indexing it is
        // the only range check. For example, categoryId -1, or one equal to values().length,
        // throws ArrayIndexOutOfBoundsException instead of returning a label.
        EJobCategoryType categoryType = EJobCategoryType.values()[categoryId];
        // The enum cannot be null here, because it came out of the values() array.
        switch (categoryType) {
            case JOB_CATEGORY_TYPE_ADMIN:
                name = "Admin";
                break;
            case JOB_CATEGORY_TYPE_CLEANER:
                name = "Cleaner";
                break;
            case JOB_CATEGORY_TYPE_CHEF:
                name = "Chef";
                break;
            // Category labels use title case with spaces, so HANDYMAN becomes "Handy Man". The
            // matching skill label is the single word "Handyman", so the two lists cannot be
            // joined by text.
            case JOB_CATEGORY_TYPE_HANDYMAN:
                name = "Handy Man";
                break;
            // The enum names run words together (WITHVAN), while the label adds the space and
            // capitals.
            case JOB_CATEGORY_TYPE_WITHVAN:
                name = "With Van";
                break;
            case JOB_CATEGORY_TYPE_WITHCAR:
                name = "With Car";
                break;
            case JOB_CATEGORY_TYPE_COURIER:
                name = "Courier";
                break;
            case JOB_CATEGORY_TYPE_MOVING:
                name = "Moving";
                break;
            case JOB_CATEGORY_TYPE_PLUMBER:
                name = "Plumber";
                break;
            case JOB_CATEGORY_TYPE_ELECTRICIAN:
                name = "Electrician";
                break;
            case JOB_CATEGORY_TYPE_LANDSCAPING:
                name = "Landscaping";
                break;
            case JOB_CATEGORY_TYPE_GROCERIES:
                name = "Groceries";
                break;
            case JOB_CATEGORY_TYPE_TAKEAWAYFOOD:
                name = "Takeaway Food";
                break;
            case JOB_CATEGORY_TYPE_BEVERAGE:
                name = "Beverage";
                break;
            case JOB_CATEGORY_TYPE_DECORATING:
                name = "Decorating";
                break;
            case JOB_CATEGORY_TYPE_MECHANIC:
                name = "Mechanic";
                break;
            case JOB_CATEGORY_TYPE_BEAUTY:
                name = "Beauty";
                break;
            case JOB_CATEGORY_TYPE_PETS:
                name = "Pets";
                break;
            case JOB_CATEGORY_TYPE_IT:
                name = "IT";
                break;
            // Of all the category labels, only this one is spelled out in full in the text, while
            // the drawable names below shorten it to "misc".
            case JOB_CATEGORY_TYPE_MISCELLANEOUS:
                name = "Miscellaneous";
                break;
            // The ampersand is literal text in a Java string here, so no escaping is involved,
            // unlike in an XML string resource.
            case JOB_CATEGORY_TYPE_HEALTHANDFITNESS:
                name = "Health & Fitness";
                break;
        }
        // As with skills, the result is a hard-coded English literal.
        return name;
    }

    /**
     * Returns the drawable resource id for a category's standard map pin. The id is an int for the
     * caller to resolve through Resources or an image view; no Drawable is created here.
     */
    public static int getStandardPinIcon(int categoryId) {
        // The same ordinal lookup as nameForCategory, with the same ArrayIndexOutOfBoundsException
        // for an id outside 0 to values().length - 1.
        EJobCategoryType categoryType = EJobCategoryType.values()[categoryId];
        // The generic address pin is the fallback, kept only when the category has no case in the
        // switch below.
        int res = getPinDrawable(R.drawable.ic_address_pin);
        // Every case replaces the fallback with the category's file, whose name follows
        // category_<name>_pin_standard. A new category constant needs a matching drawable and a
        // case in all four pin methods, or it shows the address pin.
        switch (categoryType) {
            case JOB_CATEGORY_TYPE_ADMIN:
                res = getPinDrawable(R.drawable.category_admin_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_CLEANER:
                res = getPinDrawable(R.drawable.category_cleaner_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_CHEF:
                res = getPinDrawable(R.drawable.category_chef_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_HANDYMAN:
                res = getPinDrawable(R.drawable.category_handyman_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_WITHVAN:
                res = getPinDrawable(R.drawable.category_withvan_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_WITHCAR:
                res = getPinDrawable(R.drawable.category_withcar_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_COURIER:
                res = getPinDrawable(R.drawable.category_courier_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_MOVING:
                res = getPinDrawable(R.drawable.category_moving_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_PLUMBER:
                res = getPinDrawable(R.drawable.category_plumber_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_ELECTRICIAN:
                res = getPinDrawable(R.drawable.category_electrician_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_LANDSCAPING:
                res = getPinDrawable(R.drawable.category_landscaping_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_GROCERIES:
                res = getPinDrawable(R.drawable.category_groceries_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_TAKEAWAYFOOD:
                res = getPinDrawable(R.drawable.category_takeawayfood_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_BEVERAGE:
                res = getPinDrawable(R.drawable.category_beverage_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_DECORATING:
                res = getPinDrawable(R.drawable.category_decorating_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_MECHANIC:
                res = getPinDrawable(R.drawable.category_mechanic_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_BEAUTY:
                res = getPinDrawable(R.drawable.category_beauty_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_PETS:
                res = getPinDrawable(R.drawable.category_pets_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_IT:
                res = getPinDrawable(R.drawable.category_it_pin_standard);
                break;
            // The drawable name uses the short form "misc", so a search for "miscellaneous" among
            // the drawables will not find these pins.
            case JOB_CATEGORY_TYPE_MISCELLANEOUS:
                res = getPinDrawable(R.drawable.category_misc_pin_standard);
                break;
            case JOB_CATEGORY_TYPE_HEALTHANDFITNESS:
                res = getPinDrawable(R.drawable.category_healthandfitness_pin_standard);
                break;
        }
        // The result is a compile-time R constant, so the same category always gives the same id
        // within one build.
        return res;
    }

    /**
     * Returns the resource id of the active-state pin for a category. The structure, fallback and
     * index rules are the same as getStandardPinIcon; only the file suffix _pin_active differs.
     */
    public static int getActivePinIcon(int categoryId) {
        // Any id outside the enum range throws here, before the fallback is even assigned.
        EJobCategoryType categoryType = EJobCategoryType.values()[categoryId];
        // Fallback for categories without a case below, shared with the other three pin methods.
        int res = getPinDrawable(R.drawable.ic_address_pin);
        switch (categoryType) {
            case JOB_CATEGORY_TYPE_ADMIN:
                res = getPinDrawable(R.drawable.category_admin_pin_active);
                break;
            case JOB_CATEGORY_TYPE_CLEANER:
                res = getPinDrawable(R.drawable.category_cleaner_pin_active);
                break;
            case JOB_CATEGORY_TYPE_CHEF:
                res = getPinDrawable(R.drawable.category_chef_pin_active);
                break;
            case JOB_CATEGORY_TYPE_HANDYMAN:
                res = getPinDrawable(R.drawable.category_handyman_pin_active);
                break;
            case JOB_CATEGORY_TYPE_WITHVAN:
                res = getPinDrawable(R.drawable.category_withvan_pin_active);
                break;
            case JOB_CATEGORY_TYPE_WITHCAR:
                res = getPinDrawable(R.drawable.category_withcar_pin_active);
                break;
            case JOB_CATEGORY_TYPE_COURIER:
                res = getPinDrawable(R.drawable.category_courier_pin_active);
                break;
            case JOB_CATEGORY_TYPE_MOVING:
                res = getPinDrawable(R.drawable.category_moving_pin_active);
                break;
            case JOB_CATEGORY_TYPE_PLUMBER:
                res = getPinDrawable(R.drawable.category_plumber_pin_active);
                break;
            case JOB_CATEGORY_TYPE_ELECTRICIAN:
                res = getPinDrawable(R.drawable.category_electrician_pin_active);
                break;
            case JOB_CATEGORY_TYPE_LANDSCAPING:
                res = getPinDrawable(R.drawable.category_landscaping_pin_active);
                break;
            case JOB_CATEGORY_TYPE_GROCERIES:
                res = getPinDrawable(R.drawable.category_groceries_pin_active);
                break;
            case JOB_CATEGORY_TYPE_TAKEAWAYFOOD:
                res = getPinDrawable(R.drawable.category_takeawayfood_pin_active);
                break;
            case JOB_CATEGORY_TYPE_BEVERAGE:
                res = getPinDrawable(R.drawable.category_beverage_pin_active);
                break;
            case JOB_CATEGORY_TYPE_DECORATING:
                res = getPinDrawable(R.drawable.category_decorating_pin_active);
                break;
            case JOB_CATEGORY_TYPE_MECHANIC:
                res = getPinDrawable(R.drawable.category_mechanic_pin_active);
                break;
            case JOB_CATEGORY_TYPE_BEAUTY:
                res = getPinDrawable(R.drawable.category_beauty_pin_active);
                break;
            case JOB_CATEGORY_TYPE_PETS:
                res = getPinDrawable(R.drawable.category_pets_pin_active);
                break;
            case JOB_CATEGORY_TYPE_IT:
                res = getPinDrawable(R.drawable.category_it_pin_active);
                break;
            // This case also uses the short "misc" drawable name, matching the other pin states.
            case JOB_CATEGORY_TYPE_MISCELLANEOUS:
                res = getPinDrawable(R.drawable.category_misc_pin_active);
                break;
            case JOB_CATEGORY_TYPE_HEALTHANDFITNESS:
                res = getPinDrawable(R.drawable.category_healthandfitness_pin_active);
                break;
        }
        // The caller gets back either the active variant or the address-pin fallback, never zero.
        return res;
    }

    /**
     * Returns the resource id of the interacted-state pin, chosen by the _pin_interacted suffix.
     * It otherwise mirrors getStandardPinIcon.
     */
    public static int getInteractedPinIcon(int categoryId) {
        // The ordinal lookup again, so the ids passed in must match EJobCategoryType's declaration
        // order.
        EJobCategoryType categoryType = EJobCategoryType.values()[categoryId];
        // The address pin stays the result only if no case below matches.
        int res = getPinDrawable(R.drawable.ic_address_pin);
        switch (categoryType) {
            case JOB_CATEGORY_TYPE_ADMIN:
                res = getPinDrawable(R.drawable.category_admin_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_CLEANER:
                res = getPinDrawable(R.drawable.category_cleaner_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_CHEF:
                res = getPinDrawable(R.drawable.category_chef_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_HANDYMAN:
                res = getPinDrawable(R.drawable.category_handyman_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_WITHVAN:
                res = getPinDrawable(R.drawable.category_withvan_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_WITHCAR:
                res = getPinDrawable(R.drawable.category_withcar_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_COURIER:
                res = getPinDrawable(R.drawable.category_courier_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_MOVING:
                res = getPinDrawable(R.drawable.category_moving_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_PLUMBER:
                res = getPinDrawable(R.drawable.category_plumber_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_ELECTRICIAN:
                res = getPinDrawable(R.drawable.category_electrician_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_LANDSCAPING:
                res = getPinDrawable(R.drawable.category_landscaping_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_GROCERIES:
                res = getPinDrawable(R.drawable.category_groceries_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_TAKEAWAYFOOD:
                res = getPinDrawable(R.drawable.category_takeawayfood_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_BEVERAGE:
                res = getPinDrawable(R.drawable.category_beverage_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_DECORATING:
                res = getPinDrawable(R.drawable.category_decorating_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_MECHANIC:
                res = getPinDrawable(R.drawable.category_mechanic_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_BEAUTY:
                res = getPinDrawable(R.drawable.category_beauty_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_PETS:
                res = getPinDrawable(R.drawable.category_pets_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_IT:
                res = getPinDrawable(R.drawable.category_it_pin_interacted);
                break;
            // Follows the same "misc" naming as the other states.
            case JOB_CATEGORY_TYPE_MISCELLANEOUS:
                res = getPinDrawable(R.drawable.category_misc_pin_interacted);
                break;
            case JOB_CATEGORY_TYPE_HEALTHANDFITNESS:
                res = getPinDrawable(R.drawable.category_healthandfitness_pin_interacted);
                break;
        }
        // Returns the interacted resource id unchanged from getPinDrawable.
        return res;
    }

    /**
     * Returns the resource id of the owner-state pin, with the _pin_owner suffix. It uses the same
     * lookup and the same fallback as the other three pin methods.
     */
    public static int getOwnerPinIcon(int categoryId) {
        // Throws ArrayIndexOutOfBoundsException for a negative id or one past the last constant.
        EJobCategoryType categoryType = EJobCategoryType.values()[categoryId];
        // Fallback kept for categories without a case below.
        int res = getPinDrawable(R.drawable.ic_address_pin);
        switch (categoryType) {
            case JOB_CATEGORY_TYPE_ADMIN:
                res = getPinDrawable(R.drawable.category_admin_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_CLEANER:
                res = getPinDrawable(R.drawable.category_cleaner_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_CHEF:
                res = getPinDrawable(R.drawable.category_chef_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_HANDYMAN:
                res = getPinDrawable(R.drawable.category_handyman_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_WITHVAN:
                res = getPinDrawable(R.drawable.category_withvan_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_WITHCAR:
                res = getPinDrawable(R.drawable.category_withcar_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_COURIER:
                res = getPinDrawable(R.drawable.category_courier_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_MOVING:
                res = getPinDrawable(R.drawable.category_moving_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_PLUMBER:
                res = getPinDrawable(R.drawable.category_plumber_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_ELECTRICIAN:
                res = getPinDrawable(R.drawable.category_electrician_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_LANDSCAPING:
                res = getPinDrawable(R.drawable.category_landscaping_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_GROCERIES:
                res = getPinDrawable(R.drawable.category_groceries_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_TAKEAWAYFOOD:
                res = getPinDrawable(R.drawable.category_takeawayfood_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_BEVERAGE:
                res = getPinDrawable(R.drawable.category_beverage_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_DECORATING:
                res = getPinDrawable(R.drawable.category_decorating_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_MECHANIC:
                res = getPinDrawable(R.drawable.category_mechanic_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_BEAUTY:
                res = getPinDrawable(R.drawable.category_beauty_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_PETS:
                res = getPinDrawable(R.drawable.category_pets_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_IT:
                res = getPinDrawable(R.drawable.category_it_pin_owner);
                break;
            // Uses the short "misc" name again, consistent with the standard, active and
            // interacted files.
            case JOB_CATEGORY_TYPE_MISCELLANEOUS:
                res = getPinDrawable(R.drawable.category_misc_pin_owner);
                break;
            case JOB_CATEGORY_TYPE_HEALTHANDFITNESS:
                res = getPinDrawable(R.drawable.category_healthandfitness_pin_owner);
                break;
        }
        // The owner variant's id, or the address pin when no case matched.
        return res;
    }

    /**
     * Gives every pin method a single shared step between choosing a resource id and returning it.
     */
    private static int getPinDrawable(int res) {
        // Hands back the argument unchanged, so each pin method returns exactly the R.drawable
        // constant it passed in.
        return res;
    }
}
