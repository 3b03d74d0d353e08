// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: an entity type by number;
// its properties are the ones the run file's metadata gives, and any other that is set on one of its objects.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.host.Store;

public class DynamicObjectType {

    private final String name;
    private DataEntityPropertyCollection properties;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDBRouteKey() {
        Object route = Store.meta(name).get("dbroute");
        return route == null ? "hr" : String.valueOf(route);
    }

    public LocaleString getDisplayName() {
        Object caption = Store.meta(name).get("name");
        return new LocaleString(caption == null ? name : String.valueOf(caption));
    }

    @SuppressWarnings("unchecked")
    public DataEntityPropertyCollection getProperties() {
        if (properties == null) {
            properties = new DataEntityPropertyCollection();
            Object props = Store.meta(name).get("props");
            if (props instanceof Map) {
                ((Map<String, Object>) props).forEach((key, value) ->
                        add(Store.property(key, value instanceof Map ? (Map<String, Object>) value : null, null)));
            }
        }
        return properties;
    }

    private void add(DynamicProperty property) {
        property.setOrdinal(properties.size());
        properties.add(property);
    }

    /** Makes a property known to the type when an object of it gets a value for it, or it is asked for. */
    public void register(String propertyName, Object value) {
        if (propertyName.indexOf('.') < 0 && !getProperties().containsKey(propertyName)) {
            add(Store.property(propertyName, null, value));
        }
    }

    public DynamicProperty getProperty(String propertyName) {
        register(propertyName, null);
        return (DynamicProperty) getProperties().get(propertyName);
    }
}
