/*
 * JAXB root for the exception element, holding the list of group entries read by ConfigManager.
 */
package cn.draratix.framework.exception.config.model;

import cn.draratix.framework.common.annotation.NotNull;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * exception.xml配置文件的exception元素
 *
 *
 */
@XmlRootElement(name = "exception")
public class ExceptionModel implements Serializable {
    private static final long serialVersionUID = 5443724268602024021L;

    /**
     * With no accessor-type annotation, JAXB binds this through the public getGroup and setGroup
     * pair rather than the protected field.
     */
    @NotNull("exception.group(异常分组)")
    protected List<GroupModel> group; // 异常分组列表

    public List<GroupModel> getGroup() {
        return this.group;
    }

    public void setGroup(List<GroupModel> group) {
        this.group = group;
    }

    public String toString() {
        return "group=" + this.group;
    }

}
