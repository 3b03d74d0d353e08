// Stand-in for the Kingdee Cosmic class kd.bos.entity.property.MuliLangTextProp: a multi-language text field.
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {

    public MuliLangTextProp(String name) {
        super(name);
    }
}
