/*
 * Pairs a question id with a list of boolean answers, both kept in public fields.
 */
package com.wx.one.bean;

import java.util.ArrayList;

public class QuestAnser {
    public QuestAnser(int id, ArrayList<Boolean> anser) {
        this.id = id;
        this.anser = anser;
    }

    public int id;
    public ArrayList<Boolean> anser;
}
