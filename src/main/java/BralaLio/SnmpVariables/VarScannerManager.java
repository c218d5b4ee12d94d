/*
 * Spreads SNMP variables over a list of scanners, which are the list's own elements, by grouping
 * them into VarGroup objects. AddVariable checks the variable's parameters and reuses an equal
 * registered variable by raising its customer count. Failing that, it joins an existing group or
 * gets a new group on the scanner with the lowest load points. removeVariable undoes this through
 * the customer count. setMaxThreads resizes the scanner list and moves groups between old and new
 * scanners under the manager's lock.
 */
package BralaLio.SnmpVariables;

import java.util.LinkedList;
import java.util.ListIterator;

// scanners manager
// founds free (or less loaded) scanner for variable
public class VarScannerManager extends LinkedList
{
    /**
     * Upper bound that setMaxThreads applies to the scanner count; larger requests are cut down to
     * it.
     */
    private static int MAX_SCANNERS_COUNT = 64;

    /**
     * Appends count scanners in order without starting them, so startScanning must run later;
     * addThreads, by contrast, starts each scanner it adds at once.
     */
    public VarScannerManager( int count )
    {
        super();
        for( int i = 0; i < count; i++ )
            addLast( new VarScanner() );
    }

    public void startScanning()
    {
        ListIterator iterator = listIterator();
        while( iterator.hasNext() )
            ( ( VarScanner ) iterator.next() ).start();

    }

    /**
     * Holds both the manager lock and each scanner's own lock while closing it, the same pair of
     * locks removeThreads takes while draining a scanner.
     */
    public synchronized void stop()
    {
        VarScanner scanner;
        ListIterator iterator = listIterator();
        while( iterator.hasNext() )
        {
            scanner = ( VarScanner ) iterator.next();
            synchronized( scanner )
            {
                scanner.close();
            }
        }
    }

    /**
     * Unlike AddVariable, there is no validation, no reuse of an equal variable and no customer
     * count change. Returns false only when no scanner exists to host a new group.
     */
    public boolean addVariable( VariableHolder variable )
    {
        VarScanner scanner;
        VarGroup group = findUsableGroup( variable );
        if( group != null )
        {
            group.addVariable( variable );
            return true;
        }

        scanner = getMostFreeScanner();
        if( scanner == null )
            return false;

        group = new VarGroup( variable );
        variable.setParentGroup( group );
        scanner.addGroup( group );
        return true;
    }

    /**
     * First usable group in list order wins; null when none is found or the list is empty.
     */
    public VarGroup findUsableGroup( VariableHolder variable )
    {
        VarGroup group = null;

        ListIterator iterator = listIterator();
        while( iterator.hasNext() )
        {
            VarScanner scanner = ( VarScanner ) iterator.next();
            group = scanner.findUsableGroup( variable );
            if( group != null )
                return group;
        }
        return null;
    }

    /**
     * Host, port, name and read community must be non-null, because length() is called on each,
     * and non-empty; period must be at least 1. When an equal variable is already registered, that
     * instance is returned instead of variableSource, so callers must keep the returned reference.
     */
    public VariableHolder AddVariable( VariableHolder variableSource, boolean onlyToHaveVars )
    {
        if( variableSource.getHost().length() < 1 )
        {
            System.err.println( "Undefined  parameter <host> via app.VarScannerManager.AddVariable() call" );
            return null;
        }
        if( variableSource.getPort().length() < 1 )
        {
            System.err.println( "Undefined  parameter <port> via app.VarScannerManager.AddVariable() call" );
            return null;
        }
        if( variableSource.getName().length() < 1 )
        {
            System.err.println( "Undefined parameter <name> via app.VarScannerManager.AddVariable() call" );
            return null;
        }
        if( variableSource.getReadCommunity().length() < 1 )
        {
            System.err.println( "Undefined parameter <readCommunity> via app.VarScannerManager.AddVariable() call" );
            return null;
        }
        if( variableSource.getPeriod() < 1 )
        {
            System.err.println( "Parameter <period> out of range via app.VarScannerManager.AddVariable() call" );
            return null;
        }

        VariableHolder variableHolder = tryUseExistingVariable( variableSource );
        if( variableHolder != null )
        {
            variableHolder.increaseCustomers();
            return variableHolder;
        }

        // No equal variable exists, so the caller's own object becomes the registered holder, with
        // its count raised before placement.
        variableHolder = variableSource;
        variableHolder.increaseCustomers();
        if( tryUseExistingGroup( variableHolder ) )
            return variableHolder;

        // Returns null only when the manager has no scanners.
        return putVariableIntoNewGroup( variableHolder );
    }

    protected VariableHolder tryUseExistingVariable( VariableHolder variableSource )
    {
        VariableHolder variable = null;

        if( size() < 1 )
            return null;

        ListIterator iterator = listIterator();
        while( iterator.hasNext() )
        {
            VarScanner scanner = ( VarScanner ) iterator.next();
            variable = scanner.tryUseExistingVariable( variableSource );
            if( variable != null )
                return variable;
        }
        return null;
    }

    protected boolean tryUseExistingGroup( VariableHolder variableHolder )
    {
        if( size() < 1 )
            return false;

        ListIterator iterator = listIterator();
        while( iterator.hasNext() )
        {
            VarScanner scanner = ( VarScanner ) iterator.next();
            if( scanner.tryUseExistingGroup( variableHolder ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the scanner with the lowest load points; the strict comparison keeps the earliest on
     * ties, so loads 2.0, 1.0, 1.0 select the second scanner.
     */
    protected VariableHolder putVariableIntoNewGroup( VariableHolder variableHolder )
    {
        VarScanner scannerToused = null;
        float minPoints = Float.MAX_VALUE;
        float scannerPoints;
        VarGroup newGroup;

        ListIterator iterator = listIterator( 0 );
        while( iterator.hasNext() )
        {
            VarScanner scanner = ( VarScanner ) iterator.next();

            scannerPoints = scanner.getLoadPoints();
            if( scannerPoints < minPoints )
            {
                minPoints = scannerPoints;
                scannerToused = scanner;
            }
        }
        if( scannerToused == null )
            return null;

        newGroup = new VarGroup( variableHolder );
        scannerToused.addGroup( newGroup );
        variableHolder.setParentGroup( newGroup );
        return variableHolder;
    }

    /**
     * Always returns true. The variable stays placed while customers remain. At zero it leaves its
     * group, and a false result from group.removeVariable makes the whole group leave its scanner.
     */
    public boolean removeVariable( VariableHolder variable )
    {
        if( variable.decreaseCustomers() > 0 )
            return true;

        VarGroup group = variable.getGroup();
        if( group == null )
            return true;

        if( group.removeVariable( variable ) )
            return true;

        group.getScanner().removeGroup( group );
        return true;
    }

    public VariableHolder findSameVariable( VariableHolder var )
    {
        VariableHolder variable = null;

        ListIterator iterator = listIterator();
        while( iterator.hasNext() )
        {
            VarScanner scanner = ( VarScanner ) iterator.next();
            variable = scanner.findSameVariable( var );
            if( variable != null )
                return variable;
        }
        return null;
    }

    /**
     * Same lowest-load selection as putVariableIntoNewGroup; null for an empty list.
     */
    private VarScanner getMostFreeScanner()
    {
        VarScanner scannerToGroup = null;
        VarScanner scanner;
        float minFrontLoadKp = Float.MAX_VALUE;
        float loadKp;

        ListIterator iterator = listIterator( 0 );
        while( iterator.hasNext() )
        {
            scanner = ( VarScanner ) iterator.next();
            loadKp = scanner.getLoadPoints();
            if( loadKp < minFrontLoadKp )
            {
                minFrontLoadKp = loadKp;
                scannerToGroup = scanner;
            }
        }
        return scannerToGroup;
    }

    public int countWaitingThreads()
    {
        int count = 0;
        synchronized( this )
        {
            VarScanner scanner;
            ListIterator iterator = listIterator();
            while( iterator.hasNext() )
            {
                scanner = ( VarScanner ) iterator.next();
                if( scanner.isWaiting() )
                    count++;
            }
            return count;
        }
    }

    /**
     * Mean of getRelativeWorkTime times 100, truncated: readings 0.5 and 0.25 give 100*0.75/2 =
     * 37.5, returned as 37.
     */
    public int averageRelativeWorkTime()
    {
        int countTh = 0;
        double time = 0.0f;
        synchronized( this )
        {
            ListIterator iterator = listIterator();
            while( iterator.hasNext() )
            {
                VarScanner scanner = ( VarScanner ) iterator.next();
                countTh++;
                time += scanner.getRelativeWorkTime();
            }
        }
        time = ( 100.0f * time / countTh );
        return ( int ) ( time );
    }

    /**
     * Clamps max into 1..MAX_SCANNERS_COUNT, so 0 becomes 1 and 100 becomes 64. Returns 0 when the
     * size already matches, otherwise the clamped count.
     */
    public int setMaxThreads( int max )
    {
        int cur;

        if( max < 1 )
            max = 1;
        if( max > MAX_SCANNERS_COUNT )
            max = MAX_SCANNERS_COUNT;

        cur = size();
        if( max == cur )
            return 0;

        if( max < cur )
            removeThreads( max );
        else
            addThreads( max );

        return max;
    }

    /**
     * Takes scanners off the end of the list and deals each one's groups round-robin over scanners
     * 0..maxThreads-1 before closing it; with maxThreads 2, three groups go to scanners 0, 1, 0.
     */
    private synchronized void removeThreads( int maxThreads )
    {
        VarScanner fromScanner;
        VarScanner toScanner;
        VarGroup group;
        int ind;

        while( size() > maxThreads )
        {
            fromScanner = ( VarScanner ) remove( size() - 1 );
            synchronized( fromScanner )
            {
                ind = 0;
                while( ( ( group = fromScanner.removeFirstGroup() ) != null ) )
                {
                    toScanner = ( VarScanner ) get( ind );
                    if( toScanner != null )
                        toScanner.addGroup( group );
                    ind++;
                    if( ind >= maxThreads ) ind = 0;
                }
            }
            fromScanner.close();
        }
    }

    private synchronized void addThreads( int maxThreads )
    {
        VarScanner scanner;
        VarGroup group;
        int ind, cntLessGroups;

        int cntGroups = getCountGroups();
        int cntThreads = size();
        float kp = ( float ) maxThreads / ( float ) cntThreads;

        if( cntGroups <= cntThreads )
            cntLessGroups = 0;
        else
        {
            // Groups to move onto the new scanners. With 10 groups, 2 scanners and max 4: kp =
            // 2.0, 10 - 5 = 5, minus 1 gives 4. Growing 3 groups from 2 to 3 scanners yields 0,
            // which is raised to 1.
            cntLessGroups = cntGroups - ( int ) ( cntGroups / kp );
            cntLessGroups--;
            if( cntLessGroups == 0 )
                cntLessGroups = 1;
        }
        while( size() < maxThreads )
        {
            scanner = new VarScanner();
            addLast( scanner );
            scanner.start();
        }
        ind = 0;
        int ind2 = cntThreads;
        // Takes the first group from each old scanner in turn, skipping empty ones, and deals them
        // to the new scanners; in the 10-group example, scanners 0,1,0,1 feed scanners 2,3,2,3.
        while( cntLessGroups > 0 )
        {
            scanner = ( VarScanner ) get( ind );
            if( scanner.getSize() > 0 )
            {
                group = scanner.removeFirstGroup();
                scanner = ( VarScanner ) get( ind2 );
                scanner.addGroup( group );
                cntLessGroups--;
                ind2++;
                if( ind2 >= size() )
                    ind2 = cntThreads;
            }
            ind++;
            if( ind >= cntThreads )
                ind = 0;
        }
    }

    public int getCountGroups()
    {
        int count = 0;
        synchronized( this )
        {
            ListIterator iterator = listIterator();
            while( iterator.hasNext() )
                count += ( ( VarScanner ) iterator.next() ).getSize();
            return count;
        }
    }

    public synchronized void clearThreadsStatistics()
    {
        synchronized( this )
        {
            ListIterator iterator = listIterator();
            while( iterator.hasNext() )
                ( ( VarScanner ) iterator.next() ).clearStatistics();
        }

    }

}
