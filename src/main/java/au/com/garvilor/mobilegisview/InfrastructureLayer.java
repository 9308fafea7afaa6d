/*
 * A WMS tile layer against a fixed server that adds authentication. The user, password, namespace
 * and layer names given to the constructor are handed back through the superclass's hooks. The
 * layer names are joined into the single string the WMS request needs, and the z-index is fixed at
 * 20.
 */
package au.com.garvilor.mobilegisview;

import java.util.List;

public class InfrastructureLayer extends StaticInfrastructureWMSAuthenticatedLayer {

    private final String user;
    private final String pass;
    private final String namespace;
    private final List<String> layers;

    public InfrastructureLayer(String user, String pass, String namespace, List<String> layers) {
        this.user = user;
        this.pass = pass;
        this.namespace = namespace;
        this.layers = layers;
    }

    @Override
    protected String baseUrl() {
        return "https://geo.garvilor.com.au/geoserver";
    }

    @Override
    public int layerType() {
        return 4;
    }

    @Override
    protected String namespace() {
        return namespace;
    }

    @Override
    protected String pass() {
        return pass;
    }

    @Override
    protected String user() {
        return user;
    }

    /**
     * Puts a comma after every element but the last, so ["roads", "pipes"] gives "roads,pipes". A
     * null or empty list gives null rather than an empty string.
     */
    @Override
    protected String wmsLayer() {
        /* Join the layers to request in a comma-separated list */
        if (layers != null && layers.size() >= 1) {
            StringBuilder commaSeparatedLayers = new StringBuilder();
            for (int i = 0; i < layers.size(); i++) {
                commaSeparatedLayers.append(layers.get(i));
                if (i != layers.size() - 1) {
                    commaSeparatedLayers.append(",");
                }
            }
            return commaSeparatedLayers.toString();
        }
        return null;
    }

    @Override
    public int zIndex() {
        return 20;
    }
}
