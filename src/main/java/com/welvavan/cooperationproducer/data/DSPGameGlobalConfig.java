package com.welvavan.cooperationproducer.data;

/**
 * Server switches for partner (DSP) games: whether DSP games are mixed into search results and
 * where (dspSolrResultIndex counts from 1, dspSolrResultNum slots), and the recommend titles.
 */
public class DSPGameGlobalConfig {
    public int dspSolrResultOpen;
    public int dspSolrResultIndex;
    public int dspSolrResultNum;
    public ToggleConfig toggleConfig = new ToggleConfig();

    public boolean isOpenDspSolrResultScene() {
        return dspSolrResultOpen == 1;
    }

    /**
     * Texts of the partner game blocks.
     */
    public static class ToggleConfig {
        public String gameRecommendTitle;
    }
}
