/*
 * Keeps a directed graph as a map from each node to the list of nodes it points to, and orders the
 * nodes with a depth-first topological sort. Nodes must be added before edges can use them. Edge
 * lists are created lazily from a small pool, and clear returns them to it. The sort reuses one
 * result list and one mark set held in fields, so the next sort overwrites the list it returns.
 */
package graph;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

public final class DirectedGraph<T> {
    /**
     * Holds up to 10 spare lists for reuse.
     */
    public final Pool<ArrayList<T>> mListPool = new SimplePool<>(10);
    /**
     * A null value means the node exists but has no outgoing edges yet.
     */
    public final SimpleArrayMap<T, ArrayList<T>> mGraph = new SimpleArrayMap<>();
    public final ArrayList<T> mSortResult = new ArrayList<>();
    public final HashSet<T> mSortTmpMarked = new HashSet<>();

    public DirectedGraph() {
    }

    public void addNode(T node) {
        if (!this.mGraph.containsKey(node)) {
            // Adding a node that already exists does nothing, so its edges are kept.
            this.mGraph.put(node, null);
        }

    }

    public void addEdge(T node, T edge) {
        if (this.mGraph.containsKey(node) && this.mGraph.containsKey(edge)) {
            ArrayList<T> nodeEdges = this.mGraph.get(node);
            if (nodeEdges == null) {
                nodeEdges = this.obtainList();
                this.mGraph.put(node, nodeEdges);
            }

            // Duplicates are not filtered; adding the same edge twice stores it twice.
            nodeEdges.add(edge);
        } else {
            throw new IllegalArgumentException("All nodes must be present in the graph before being added as an edge");
        }
    }

    public boolean containsNode(T node) {
        return this.mGraph.containsKey(node);
    }

    public List getEdges(T node) {
        // Returns null both for an unknown node and for a node with no outgoing edges.
        return this.mGraph.get(node);
    }

    /**
     * Scans every edge list, so the cost grows with the whole graph; returns null, not an empty
     * list, when nothing points to node.
     */
    public List<T> getPredecessors(T node) {
        ArrayList<T> predecessors = null;
        int size = this.mGraph.size();

        for (int i = 0; i < size; ++i) {
            ArrayList<T> edges = this.mGraph.valueAt(i);
            if (edges != null && edges.contains(node)) {
                if (predecessors == null) {
                    predecessors = new ArrayList<>();
                }

                predecessors.add(this.mGraph.keyAt(i));
            }
        }

        return predecessors;
    }

    /**
     * For edges A->B and B->C the result is [C, B, A], because each node is appended only after
     * everything it points to.
     */
    public ArrayList<T> topologicalSort() {
        this.mSortResult.clear();
        this.mSortTmpMarked.clear();
        int size = this.mGraph.size();

        for (int i = 0; i < size; ++i) {
            this.visit(this.mGraph.keyAt(i), this.mSortResult, this.mSortTmpMarked);
        }

        // Returns the same list instance on every call; copy it to keep a result across sorts.
        return this.mSortResult;
    }

    public boolean hasPredecessor(T node) {
        int size = this.mGraph.size();

        for (int i = 0; i < size; ++i) {
            ArrayList<T> edges = this.mGraph.valueAt(i);
            if (edges != null && edges.contains(node)) {
                return true;
            }
        }

        return false;
    }

    public void clear() {
        int size = this.mGraph.size();

        for (int i = 0; i < size; ++i) {
            ArrayList<T> edges = this.mGraph.valueAt(i);
            if (edges != null) {
                this.releaseList(edges);
            }
        }

        // The lists are released first because clearing the map drops the only references to them.
        this.mGraph.clear();
    }

    public final void visit(T node, ArrayList<T> sortResult, HashSet<T> tmpMarked) {
        // A node already in the result was fully visited earlier and is skipped.
        if (!sortResult.contains(node)) {
            // Meeting a node that is still marked on the current path means the path loops back to
            // it.
            if (tmpMarked.contains(node)) {
                throw new RuntimeException("This graph contains cyclic dependencies");
            } else {
                tmpMarked.add(node);
                ArrayList<T> edges = this.mGraph.get(node);
                if (edges != null) {
                    int i = 0;

                    for (int size = edges.size(); i < size; ++i) {
                        this.visit(edges.get(i), sortResult, tmpMarked);
                    }
                }

                // The mark is removed on the way back, so a node reachable by two separate paths
                // is not taken for a cycle.
                tmpMarked.remove(node);
                sortResult.add(node);
            }
        }
    }

    public final ArrayList<T> obtainList() {
        ArrayList<T> list = this.mListPool.acquire();
        // acquire returns null once the pool is empty.
        if (list == null) {
            list = new ArrayList<>();
        }

        return list;
    }

    public final void releaseList(ArrayList<T> list) {
        // The list is cleared before pooling, so a reused list starts empty.
        list.clear();
        this.mListPool.release(list);
    }
}
