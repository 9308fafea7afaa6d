/*
 * Declares a shape as an ordered vertex list with its count, plus callback enumeration whose
 * handler receives a Boolean holder.
 */
package au.com.melmeren.model.geo;

import au.com.melmeren.lang.Holder;

import java.util.List;

public interface IPolygonal {

    interface IVertexHandler {
        void handleVertex(final Point vertex, final Holder<Boolean> stop);
    }

    List<Point> getVertices();
    int getVerticesSize();
    void enumerateVertices(final IVertexHandler vertexHandler);

}
