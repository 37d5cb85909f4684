/*
 * Wraps one public list of TemplateBean that can be reached through two getter and setter pairs.
 * getTemplate and getTemplates return the same list, and either setter replaces it for both.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import java.util.ArrayList;

public class TemplateListBean {
    public ArrayList<TemplateBean> template;

    public ArrayList<TemplateBean> getTemplate() {
        return template;
    }

    public void setTemplate(ArrayList<TemplateBean> template) {
        this.template = template;
    }

    public ArrayList<TemplateBean> getTemplates() {
        return template;
    }

    public void setTemplates(ArrayList<TemplateBean> template) {
        this.template = template;
    }

}
