/*
 * Holds a snapshot of one Node or one Connection, made with its copy constructor, plus an int
 * position. After construction exactly one of the two references is non-null.
 */
package org.jallatix;

public class ActionStackItem {
    
    private Node                        node;
    private Connection             connection;
    private int                       positionInVector;
    
    public ActionStackItem(Node n, int pos) {
        // The Node copy shares its connectivity list and extra load array with n, because
        // Node.Clone assigns those references.
        node = new Node(n);
        connection = null;
        positionInVector = pos;
    }
    
    public ActionStackItem(Connection c, int pos) {
        connection = new Connection(c);
        node = null;
        positionInVector = pos;
    }
    
    public void clear() {
        System.out.println(this.getClass().toString() + ".clear()");
        
        connection = null;
        node = null;
        positionInVector = 0;
    }
    
    public int GetPositionInVector() {
        System.out.println(this.getClass().toString() + ".GetPositionInVector()");
        
        return positionInVector;
    }
    
    public Node GetNode()   { return node; }
    
    public Connection GetConnection()   { return connection; }
    
    
}
