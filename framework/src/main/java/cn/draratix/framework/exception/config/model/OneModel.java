/*
 * Binds the name and message attributes of one "one" element; name is @NotNull, so
 * CheckUtils.checkNotNull rejects an entry without it.
 */
package cn.draratix.framework.exception.config.model;

import cn.draratix.framework.common.annotation.NotNull;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * exception.xml配置文件的one元素：一个异常的名称与提示信息
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "one")
public class OneModel implements Serializable {

    private static final long serialVersionUID = -2709553405432101876L;

    @XmlAttribute
    @NotNull("one.name(异常名称)")
    protected String name; // 名称

    /**
     * No accessor exists for message, so it is filled only by JAXB field access and read here only
     * through toString.
     */
    @XmlAttribute
    protected String message; // 提示信息

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return "name=" + this.name + ", message=" + this.message;
    }

}
