/*
 * Matches the server's copies of update items with the device's copies by key, producing pairs
 * that callers compare and act on. When server data is present, subclasses fill a missing side
 * with a placeholder from genEmptyServerCopy or genEmptyLocalCopy. A matched local copy whose key
 * is not a folder in the resource package directory is deleted from external storage and replaced
 * by a placeholder.
 */
package com.tv189.edu.update;

import android.os.Environment;

import com.tv189.edu.update.zip.ZipPackage;
import com.tv189.edu.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CopiesPairHelper<C extends UpdateItem, S extends ServerCopy<C>, L extends LocalCopy<C>> {

    protected UpdateLog mLog;
    
    public CopiesPairHelper(UpdateLog log) {
        mLog = log;
    }
    
    public static class Pair<S, L> {
        public S serverCopy;
        public L localCopy;
    }
    
    public List<Pair<S, L>> pair(List<S> serverCopies, List<L> localCopies) {
        List<Pair<S, L>> pairs = new ArrayList<Pair<S,L>>();
        // With no server list, each local copy is paired with a null server copy rather than with
        // a placeholder.
        if (serverCopies == null) {
            for (L lc: localCopies) {
                Pair<S, L> pair = new Pair<S, L>();
                pair.localCopy = lc;
                pair.serverCopy = null;
                pairs.add(pair);
            }
            
        } else {
            // If two local copies share a key, the later one wins.
            Map<String, L> localCopiesMap = new HashMap<String, L>(localCopies.size());
            for (L lc: localCopies) {
                localCopiesMap.put(lc.getKey(), lc);
            }
            
            for (S sc: serverCopies) {
                Pair<S, L> pair = new Pair<S, L>();
                pair.serverCopy = sc;
                pair.localCopy = localCopiesMap.get(sc.getKey());
                if (pair.localCopy == null) {
                    pair.localCopy = genEmptyLocalCopy(sc);
                } else {
                    //已有旧书籍，删除
                    if(isOldBook(pair.localCopy.getKey())){
                        deleteOldBook(pair.localCopy.getKey());
                        pair.localCopy = genEmptyLocalCopy(sc);
                    }
                    // Removing matched keys leaves only local copies that the server does not list
                    // for the final loop.
                    localCopiesMap.remove(sc.getKey());
                }
                pairs.add(pair);
            }
            
            // Example: server keys a, b and local keys b, c give the pairs (a, empty), (b, b) and
            // (empty, c), unless b is judged old.
            for (LocalCopy<C> lc: localCopiesMap.values()) {
                Pair<S, L> pair = new Pair<S, L>();
                pair.localCopy = (L)lc;
                pair.serverCopy = genEmptyServerCopy((L)lc);
                pairs.add(pair);
            }
        }
        
        return pairs;
    }
    /**
     * Returns false only when a child of the resource package directory has exactly this name, so
     * a missing directory makes every book old.
     */
    private boolean isOldBook(String dir){
        File file=new File(ZipPackage.RESOURCE_PACKAGE);
        if(file!=null&&file.isDirectory()){
            File[] dirs=file.listFiles();
            for(int i=0;i<dirs.length;i++){
               if (dir.equals(dirs[i].getName())) {
                   return false;
               }
            }
        }
        return true;
    }
    /**
     * Clears and then removes the folder named by the key under .TYSXBOOK on external storage, and
     * throws a RuntimeException if either step fails.
     */
    private void deleteOldBook(String dir){
        File file=new File(Environment.getExternalStorageDirectory().getPath()+"/.TYSXBOOK",dir);
        if(file.isDirectory()){
            if(!FileUtils.cleanDir(file)){
                throw new RuntimeException(file.getAbsolutePath()
                        + " can not be cleaned.");
            }
        }
        if (file.exists() && !file.delete()) {
            throw new RuntimeException(file.getAbsolutePath()
                    + " can not be deleted.");
        }
    }
    protected abstract S genEmptyServerCopy(L lc);
    
    protected abstract L genEmptyLocalCopy(S sc);
    
}
