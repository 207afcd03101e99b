/*
 * Paging state kept for one leaderboard type: init and first flags, a page size, an option string
 * and three offsets. The fields are plain values with accessors, and nothing is derived or
 * checked.
 */
package com.valrorel.sdk.overseassdk.entity;

/**
 * Paging state of one leaderboard type. offset defaults to "" as it is posted as it is.
 */
public class FlowLeaderBoardBaseEntity {
    private String type = "";
    private boolean init;
    private boolean first;
    /**
     * size is an int that starts at 0 and is stored as given, with no range check.
     */
    private int size;
    private String option = "";
    /**
     * offset, firstOffset and lastOffset are separate strings that all start as "", so a new
     * entity holds no page position in either direction.
     */
    private String offset = "";
    private String firstOffset = "";
    private String lastOffset = "";

    public void setType(String type) {
        this.type = type;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getFirstOffset() {
        return firstOffset;
    }

    public void setFirstOffset(String firstOffset) {
        this.firstOffset = firstOffset;
    }

    public String getLastOffset() {
        return lastOffset;
    }

    public void setLastOffset(String lastOffset) {
        this.lastOffset = lastOffset;
    }
}
