/*
 * Groups the user home payload: the equipment list, match results, profile info and skill
 * classification. Each getter returns the stored reference, so changes made through it alter this
 * object.
 */
package com.eldarix.happypingpang.android.user.bean;

import java.util.List;

public class UserInfoTotalBean {
    private List<EquipmentBean> equipments;
    private GameBean match_result;
    private UserInfoBean info;
    private SkillBean skill_classify;

    public List<EquipmentBean> getEquipments() {
        return equipments;
    }

    public void setEquipments(List<EquipmentBean> equipments) {
        this.equipments = equipments;
    }

    /**
     * The accessor is named getGame but reads the match_result field, so anything that maps by
     * field name sees match_result.
     */
    public GameBean getGame() {
        return match_result;
    }

    public void setGame(GameBean match_result) {
        this.match_result = match_result;
    }

    public UserInfoBean getInfo() {
        return info;
    }

    public void setInfo(UserInfoBean info) {
        this.info = info;
    }

    public SkillBean getSkill_classify() {
        return skill_classify;
    }

    public void setSkill_classify(SkillBean skill_classify) {
        this.skill_classify = skill_classify;
    }

}
