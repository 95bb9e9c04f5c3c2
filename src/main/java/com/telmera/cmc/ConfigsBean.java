package com.telmera.cmc;

import com.bravimex.configelment.IntElement;
import com.bravimex.configelment.StringElement;

/**
 * The network configuration the launcher reads. NWConfigs fills each field from the "param" entry
 * of the same name through its setter.
 */
public class ConfigsBean {
    /**
     * Field and setter names follow the entry names, underscores included; renaming them breaks
     * the filling.
     */
    private IntElement report_probability;
    private StringElement web_search_engine;

    public IntElement getReport_probability() {
        return report_probability;
    }

    public void setReport_probability(IntElement report_probability) {
        this.report_probability = report_probability;
    }

    public StringElement getWeb_search_engine() {
        return web_search_engine;
    }

    public void setWeb_search_engine(StringElement web_search_engine) {
        this.web_search_engine = web_search_engine;
    }
}
