/*
 * Lists the skill kinds, and each trailing comment gives that constant's ordinal, running from 0
 * to 26. Inserting or reordering a constant shifts every later ordinal, so any int skill type
 * built from ordinal() would then point at a different skill.
 */
package com.quavorio.picklejobsltd.enumeration;

public enum ESkillType {
    SKILL_ADMIN, //0
    SKILL_BABYSITTER, //1
    SKILL_BUILDING, //2
    SKILL_COMPUTERS, //3
    SKILL_COOKING, //4
    SKILL_COURIER, //5
    SKILL_DESIGN, //6
    SKILL_DJ, //7
    SKILL_DOG_WALKER, //8
    SKILL_ELECTRICIAN, //9
    SKILL_GARDENER, //10
    SKILL_HAIR, //11
    SKILL_HANDYMAN, //12
    SKILL_MAKEUP, //13
    SKILL_MECHANIC, //14
    SKILL_NAILS, //15
    SKILL_PACKING, //16
    SKILL_PAINTING, //17
    SKILL_PERSONAL_TRAINING, //18
    SKILL_PET_HANDLER, //19
    SKILL_PLUMBING, //20
    SKILL_SHOPPING, //21
    SKILL_TRANSLATOR, //22
    SKILL_WITH_BIKE, //23
    SKILL_WITH_CAR, //24
    SKILL_WITH_MOTORBIKE, //25
    SKILL_WITH_VAN  //26
}
