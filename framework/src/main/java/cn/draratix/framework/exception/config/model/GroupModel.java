/*
 * JAXB binding for one group element: a name attribute plus its list of one entries, bound by
 * field.
 */
package cn.draratix.framework.exception.config.model;

import cn.draratix.framework.common.annotation.NotNull;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * exception.xml配置文件的group元素
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "group")
public class GroupModel implements Serializable {
    private static final long serialVersionUID = 4458744373727715081L;

    /**
     * Read from the name attribute of the group element; ConfigManager prefixes it to each entry's
     * name.
     */
    @XmlAttribute
    @NotNull("group.name(分组名称)")
    protected String name; // 名称

    /**
     * Each child element named one becomes an entry here, since field access maps the list under
     * the field name.
     */
    @NotNull("group.one(分组异常)")
    protected List<OneModel> one; // 异常列表

    public String getName() {
        return this.name;
    }

    public List<OneModel> getOne() {
        return this.one;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOne(List<OneModel> one) {
        this.one = one;
    }

    public String toString() {
        return "name=" + this.name + ", one=" + this.one;
    }

}
