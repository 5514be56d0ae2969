/*
 * Holds a skill label and its skill_code, both Strings, reached through
 * UserInfoTotalBean.getSkill_classify.
 */
package com.eldarix.happypingpang.android.user.bean;

public class SkillBean {

    private String skill;
    private String skill_code;

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getSkill_code() {
        return skill_code;
    }

    public void setSkill_code(String skill_code) {
        this.skill_code = skill_code;
    }
}
