package com.intellij.ide.license;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import com.intellij.account.callbacks.CompletionHandler;
import com.intellij.ide.license.ActivationInfo;
import com.intellij.ide.license.Client;
import com.intellij.ide.license.Connection;
import com.intellij.ide.license.ReportResult;
import com.intellij.ide.dialogs.ErrorReporter;
import com.intellij.ide.dialogs.RemoteMessages;
import com.jetbrains.codeWithMe.model.ReflectionHelper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Every call is dispatched reflectively: first to the connection that serves the given info, then to the actual method on it.
class DelegatingMessageProvider implements Connection
{
    final ErrorReporter defaultMessages;
    final ProxyService service;
    
    DelegatingMessageProvider( final ProxyService clientProvider, final ErrorReporter defaultMessages )
    {
        this.service = clientProvider;
        this.defaultMessages = defaultMessages;
    }
    
    @Override
    public ReportResult submitReport( final ActivationInfo info, final long key, final boolean conditional,
            final boolean obsoleteKey )
    {
        try
        {
            final long targetKey = key ^ 0x515f12d0576dL;
            final long callKey = key ^ 0L;
            final Object[] lookupArgs = ReflectionHelper.args( info, conditional, targetKey );
            final Method lookup = ReflectionHelper.method( 7597015930886367294L, key );
            final Object target;
            try
            {
                target = lookup.invoke( this, lookupArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
            final Object[] callArgs = ReflectionHelper.args( info, callKey, conditional, obsoleteKey );
            final Method call = ReflectionHelper.method( 7685327494069022530L, key );
            try
            {
                return (ReportResult)call.invoke( target, callArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    @Override
    public boolean showChoiceDialog( final ActivationInfo info, final boolean conditional, final long key, final boolean additional )
    {
        try
        {
            final long targetKey = key ^ 0x404a1c6f055L;
            final long callKey = key ^ 0L;
            final Object[] lookupArgs = ReflectionHelper.args( info, conditional, targetKey );
            final Method lookup = ReflectionHelper.method( -3578583901999624442L, key );
            final Object target;
            try
            {
                target = lookup.invoke( this, lookupArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
            final Object[] callArgs = ReflectionHelper.args( info, conditional, callKey, additional );
            final Method call = ReflectionHelper.method( -3638504445521949626L, key );
            try
            {
                return (Boolean)call.invoke( target, callArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    @Override
    public void showErrorAndBrowse( final ActivationInfo info, final boolean conditional, final boolean obsoleteKey, final long key )
    {
        try
        {
            final long targetKey = key ^ 0x71f1e81aad7L;
            final long callKey = key ^ 0L;
            final Object[] lookupArgs = ReflectionHelper.args( info, conditional, targetKey );
            final Method lookup = ReflectionHelper.method( -7722455114855295612L, key );
            final Object target;
            try
            {
                target = lookup.invoke( this, lookupArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
            final Object[] callArgs = ReflectionHelper.args( info, conditional, obsoleteKey, callKey );
            final Method call = ReflectionHelper.method( -7564953606020945062L, key );
            try
            {
                call.invoke( target, callArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    @Override
    public void showErrorDialog( final long key, final ActivationInfo info )
    {
        try
        {
            final long targetKey = key ^ 0x23360c6ad757L;
            final long callKey = key ^ 0L;
            final Object[] lookupArgs = ReflectionHelper.args( info, targetKey );
            final Method lookup = ReflectionHelper.method( -3409119123940735943L, key );
            final Object target;
            try
            {
                target = lookup.invoke( this, lookupArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
            final Object[] callArgs = ReflectionHelper.args( callKey, info );
            final Method call = ReflectionHelper.method( -3208362719014690330L, key );
            try
            {
                call.invoke( target, callArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    @Override
    public void showThrowableDialog( final ActivationInfo info, final long key, final ProxyException e )
    {
        try
        {
            final long targetKey = key ^ 0xf1031c839ceL;
            final long callKey = key ^ 0L;
            final Object[] lookupArgs = ReflectionHelper.args( info, targetKey );
            final Method lookup = ReflectionHelper.method( 4479194996819847840L, key );
            final Object target;
            try
            {
                target = lookup.invoke( this, lookupArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
            final Object[] callArgs = ReflectionHelper.args( info, callKey, e );
            final Method call = ReflectionHelper.method( 4481314930763460759L, key );
            try
            {
                call.invoke( target, callArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    @Override
    public List collectDetails( final long key, final ActivationInfo info, final CompletionHandler completionHandler )
    {
        try
        {
            final long targetKey = key ^ 0x13856db4d80bL;
            final long callKey = key ^ 0L;
            final Object[] lookupArgs = ReflectionHelper.args( info, targetKey );
            final Method lookup = ReflectionHelper.method( -2311383948848297115L, key );
            final Object target;
            try
            {
                target = lookup.invoke( this, lookupArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
            final Object[] callArgs = ReflectionHelper.args( callKey, info, completionHandler );
            final Method call = ReflectionHelper.method( -2584587232993434457L, key );
            try
            {
                return (List)call.invoke( target, callArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    @Override
    public String getMessageText( final ActivationInfo info, final long key, final boolean useExceptionText )
    {
        try
        {
            final long targetKey = key ^ 0x78c35c0b73faL;
            final long callKey = key ^ 0L;
            final Object[] lookupArgs = ReflectionHelper.args( info, targetKey );
            final Method lookup = ReflectionHelper.method( 8366909435534385300L, key );
            final Object target;
            try
            {
                target = lookup.invoke( this, lookupArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
            final Object[] callArgs = ReflectionHelper.args( info, callKey, useExceptionText );
            final Method call = ReflectionHelper.method( 8634914544358560457L, key );
            try
            {
                return (String)call.invoke( target, callArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    @Override
    public String getReportText( final long key, final ActivationInfo info, final boolean obsoleteKey )
    {
        try
        {
            final long targetKey = key ^ 0xb22c05e6b72L;
            final long callKey = key ^ 0L;
            final Object[] lookupArgs = ReflectionHelper.args( info, obsoleteKey, targetKey );
            final Method lookup = ReflectionHelper.method( 6156807447521072161L, key );
            final Object target;
            try
            {
                target = lookup.invoke( this, lookupArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
            final Object[] callArgs = ReflectionHelper.args( callKey, info, obsoleteKey );
            final Method call = ReflectionHelper.method( 6199935801528996507L, key );
            try
            {
                return (String)call.invoke( target, callArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    @Override
    public RemoteMessages getHandler( final long key )
    {
        try
        {
            final long callKey = key ^ 0L;
            final Object target = ReflectionHelper.field( -8278511844365458655L, key ).get( this );
            final Object[] callArgs = ReflectionHelper.args( callKey );
            final Method call = ReflectionHelper.method( -8278032518058155889L, key );
            try
            {
                return (RemoteMessages)call.invoke( target, callArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    @NotNull
    @Override
    public String getMessageOrFail( @Nullable final ActivationInfo info, final long key )
    {
        try
        {
            final long targetKey = key ^ 0x3fbd09c88dabL;
            final long callKey = key ^ 0L;
            try
            {
                final Object[] lookupArgs = ReflectionHelper.args( info, targetKey );
                final Method lookup = ReflectionHelper.method( -8481266889716670779L, key );
                final Object target;
                try
                {
                    target = lookup.invoke( this, lookupArgs );
                }
                catch ( InvocationTargetException ex )
                {
                    throw ex.getTargetException();
                }
                final Object[] callArgs = ReflectionHelper.args( info, callKey );
                final Method call = ReflectionHelper.method( -8481221009122944346L, key );
                final String result;
                try
                {
                    result = (String)call.invoke( target, callArgs );
                }
                catch ( InvocationTargetException ex )
                {
                    throw ex.getTargetException();
                }
                if ( key > 0L && result == null )
                {
                    final Object[] failArgs = ReflectionHelper.args( 0 );
                    final Method fail = ReflectionHelper.method( -8481132468084148566L, key );
                    try
                    {
                        fail.invoke( null, failArgs );
                    }
                    catch ( InvocationTargetException ex )
                    {
                        throw ex.getTargetException();
                    }
                }
                return result;
            }
            catch ( IllegalStateException e )
            {
                throw throwClasspathErrorOrNot( e );
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    @NotNull
    @Override
    public String getLogPath( @Nullable final ActivationInfo info, final long key )
    {
        try
        {
            final long targetKey = key ^ 0x2e0acc1dae09L;
            final long callKey = key ^ 0L;
            try
            {
                final Object[] lookupArgs = ReflectionHelper.args( info, targetKey );
                final Method lookup = ReflectionHelper.method( -6201899769322603161L, key );
                final Object target;
                try
                {
                    target = lookup.invoke( this, lookupArgs );
                }
                catch ( InvocationTargetException ex )
                {
                    throw ex.getTargetException();
                }
                final Object[] callArgs = ReflectionHelper.args( info, callKey );
                final Method call = ReflectionHelper.method( -6202259430417420381L, key );
                final String result;
                try
                {
                    result = (String)call.invoke( target, callArgs );
                }
                catch ( InvocationTargetException ex )
                {
                    throw ex.getTargetException();
                }
                if ( key > 0L && result == null )
                {
                    final Object[] failArgs = ReflectionHelper.args( 1 );
                    final Method fail = ReflectionHelper.method( -6201765360566610680L, key );
                    try
                    {
                        fail.invoke( null, failArgs );
                    }
                    catch ( InvocationTargetException ex )
                    {
                        throw ex.getTargetException();
                    }
                }
                return result;
            }
            catch ( IllegalStateException e )
            {
                throw throwClasspathErrorOrNot( e );
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    @NotNull
    @Override
    public String getCrashDirectory( @Nullable final long key, @Nullable final ActivationInfo info )
    {
        try
        {
            final long targetKey = key ^ 0x5621675b4301L;
            final long callKey = key ^ 0L;
            try
            {
                final Object[] lookupArgs = ReflectionHelper.args( info, targetKey );
                final Method lookup = ReflectionHelper.method( 4964678932972703855L, key );
                final Object target;
                try
                {
                    target = lookup.invoke( this, lookupArgs );
                }
                catch ( InvocationTargetException ex )
                {
                    throw ex.getTargetException();
                }
                final Object[] callArgs = ReflectionHelper.args( callKey, info );
                final Method call = ReflectionHelper.method( 4964387980442853889L, key );
                final String result;
                try
                {
                    result = (String)call.invoke( target, callArgs );
                }
                catch ( InvocationTargetException ex )
                {
                    throw ex.getTargetException();
                }
                if ( key >= 0L && result == null )
                {
                    final Object[] failArgs = ReflectionHelper.args( 2 );
                    final Method fail = ReflectionHelper.method( 4964830912079214592L, key );
                    try
                    {
                        fail.invoke( null, failArgs );
                    }
                    catch ( InvocationTargetException ex )
                    {
                        throw ex.getTargetException();
                    }
                }
                return result;
            }
            catch ( IllegalStateException e )
            {
                throw throwClasspathErrorOrNot( e );
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    @NotNull
    @Override
    public String getAttachmentName( @Nullable final ActivationInfo info, @NotNull final String message, final long key )
    {
        try
        {
            final long targetKey = key ^ 0x1b268e7c3071L;
            final long callKey = key ^ 0L;
            final String[] flags = ClientSession.activeFlags();
            try
            {
                String result = message;
                if ( flags != null )
                {
                    if ( result == null )
                    {
                        final Object[] failArgs = ReflectionHelper.args( 3 );
                        final Method fail = ReflectionHelper.method( 4005620293002021744L, key );
                        try
                        {
                            fail.invoke( null, failArgs );
                        }
                        catch ( InvocationTargetException ex )
                        {
                            throw ex.getTargetException();
                        }
                    }
                    final Object[] lookupArgs = ReflectionHelper.args( info, targetKey );
                    final Method lookup = ReflectionHelper.method( 4005485849940812575L, key );
                    final Object target;
                    try
                    {
                        target = lookup.invoke( this, lookupArgs );
                    }
                    catch ( InvocationTargetException ex )
                    {
                        throw ex.getTargetException();
                    }
                    final Object[] callArgs = ReflectionHelper.args( info, message, callKey );
                    final Method call = ReflectionHelper.method( 4005292164253411721L, key );
                    try
                    {
                        result = (String)call.invoke( target, callArgs );
                    }
                    catch ( InvocationTargetException ex )
                    {
                        throw ex.getTargetException();
                    }
                }
                if ( key >= 0L && result == null )
                {
                    final Object[] failArgs = ReflectionHelper.args( 4 );
                    final Method fail = ReflectionHelper.method( 4005620293002021744L, key );
                    try
                    {
                        fail.invoke( null, failArgs );
                    }
                    catch ( InvocationTargetException ex )
                    {
                        throw ex.getTargetException();
                    }
                }
                return result;
            }
            catch ( IllegalStateException e )
            {
                throw throwClasspathErrorOrNot( e );
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    @NotNull
    @Override
    public String getFormattedTitle( final String message, final long key )
    {
        try
        {
            final long callKey = key ^ 0L;
            try
            {
                final Object target = ReflectionHelper.field( 2201076557893349558L, key ).get( this );
                final Object[] callArgs = ReflectionHelper.args( message, callKey );
                final Method call = ReflectionHelper.method( 2200110033203130187L, key );
                final String result;
                try
                {
                    result = (String)call.invoke( target, callArgs );
                }
                catch ( InvocationTargetException ex )
                {
                    throw ex.getTargetException();
                }
                if ( key > 0L && result == null )
                {
                    final Object[] failArgs = ReflectionHelper.args( 5 );
                    final Method fail = ReflectionHelper.method( 2200766537413714540L, key );
                    try
                    {
                        fail.invoke( null, failArgs );
                    }
                    catch ( InvocationTargetException ex )
                    {
                        throw ex.getTargetException();
                    }
                }
                return result;
            }
            catch ( IllegalStateException e )
            {
                throw throwClasspathErrorOrNot( e );
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    private Connection lookupTarget( final ActivationInfo info, final long key )
    {
        try
        {
            final long resolveKey = key ^ 0x65d631b739e4L;
            final String[] flags = ClientSession.activeFlags();
            final Object[] firstArgs = ReflectionHelper.args( info, false, resolveKey );
            final Method firstResolve = ReflectionHelper.method( 569477977999427255L, key );
            final Connection clientAdapter;
            try
            {
                clientAdapter = (Connection)firstResolve.invoke( this, firstArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
            Object reference = flags;
            if ( key > 0L )
            {
                if ( reference == null )
                {
                    return clientAdapter;
                }
                reference = ReflectionHelper.field( 569340037032258011L, key ).get( this );
            }
            // only the default messages were found: search again, this time including the clients
            if ( clientAdapter == (ErrorReporter)reference )
            {
                final Object[] secondArgs = ReflectionHelper.args( info, true, resolveKey );
                final Method secondResolve = ReflectionHelper.method( 569477977999427255L, key );
                try
                {
                    return (Connection)secondResolve.invoke( this, secondArgs );
                }
                catch ( InvocationTargetException ex )
                {
                    throw ex.getTargetException();
                }
            }
            return clientAdapter;
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    private Connection resolveConnection( final ActivationInfo info, final boolean b, final long key )
    {
        try
        {
            final long clientsKey = key ^ 0x27b537b523ccL;
            final long infoKey = key ^ 0x44268c41e0b8L;
            final long connectionKey = key ^ 0x2f48eda55f57L;
            final long primaryKey = key ^ 0x7b9351c5bf7fL;
            final String[] flags = ClientSession.activeFlags();
            if ( info == null )
            {
                return (ErrorReporter)ReflectionHelper.field( 4468369528744579135L, key ).get( this );
            }
            final Object owner = ReflectionHelper.field( 4468340590120245597L, key ).get( this );
            final Object clientRegistry = ReflectionHelper.field( 4476106394099647759L, key ).get( owner );
            final Object[] sessionsArgs = ReflectionHelper.noArgs();
            final Method sessionsMethod = ReflectionHelper.method( 4476253583601815466L, key );
            final Object sessions;
            try
            {
                sessions = sessionsMethod.invoke( clientRegistry, sessionsArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
            final Object[] iteratorArgs = ReflectionHelper.noArgs();
            final Method iteratorMethod = ReflectionHelper.method( 4413730902372935572L, key );
            final Iterator iterator;
            try
            {
                iterator = (Iterator)iteratorMethod.invoke( sessions, iteratorArgs );
            }
            catch ( InvocationTargetException ex )
            {
                throw ex.getTargetException();
            }
            boolean skipHasNext = false;
            while ( true )
            {
                boolean available = false;
                if ( !skipHasNext )
                {
                    final Object[] hasNextArgs = ReflectionHelper.noArgs();
                    final Method hasNextMethod = ReflectionHelper.method( 4413652499760701271L, key );
                    try
                    {
                        available = (Boolean)hasNextMethod.invoke( iterator, hasNextArgs );
                    }
                    catch ( InvocationTargetException ex )
                    {
                        throw ex.getTargetException();
                    }
                }
                final Object current;
                if ( available )
                {
                    final Object[] nextArgs = ReflectionHelper.noArgs();
                    final Method nextMethod = ReflectionHelper.method( 4413594534313323849L, key );
                    try
                    {
                        current = nextMethod.invoke( iterator, nextArgs );
                    }
                    catch ( InvocationTargetException ex )
                    {
                        throw ex.getTargetException();
                    }
                }
                else
                {
                    current = (ErrorReporter)ReflectionHelper.field( 4468369528744579135L, key ).get( this );
                    if ( key >= 0L )
                    {
                        return (Connection)current;
                    }
                }
                final ClientSession session = (ClientSession)current;
                boolean matched;
                if ( key < 0L || flags == null )
                {
                    matched = b;
                }
                else if ( b )
                {
                    // look for the info among the clients of this session
                    matched = false;
                    final Object[] clientsArgs = ReflectionHelper.args( clientsKey );
                    final Method clientsMethod = ReflectionHelper.method( 4444179525789027958L, key );
                    final Iterable clients;
                    try
                    {
                        clients = (Iterable)clientsMethod.invoke( session, clientsArgs );
                    }
                    catch ( InvocationTargetException ex )
                    {
                        throw ex.getTargetException();
                    }
                    final Iterator clientIterator = clients.iterator();
                    while ( true )
                    {
                        final Object[] hasNextArgs = ReflectionHelper.noArgs();
                        final Method hasNextMethod = ReflectionHelper.method( 4413652499760701271L, key );
                        final boolean clientAvailable;
                        try
                        {
                            clientAvailable = (Boolean)hasNextMethod.invoke( clientIterator, hasNextArgs );
                        }
                        catch ( InvocationTargetException ex )
                        {
                            throw ex.getTargetException();
                        }
                        if ( !clientAvailable )
                        {
                            break;
                        }
                        final Object[] nextArgs = ReflectionHelper.noArgs();
                        final Method nextMethod = ReflectionHelper.method( 4413594534313323849L, key );
                        final Client client;
                        try
                        {
                            client = (Client)nextMethod.invoke( clientIterator, nextArgs );
                        }
                        catch ( InvocationTargetException ex )
                        {
                            throw ex.getTargetException();
                        }
                        final Object[] infoArgs = ReflectionHelper.args( infoKey );
                        final Method infoMethod = ReflectionHelper.method( 4444842192953967555L, key );
                        final ActivationInfo clientInfo;
                        try
                        {
                            clientInfo = (ActivationInfo)infoMethod.invoke( client, infoArgs );
                        }
                        catch ( InvocationTargetException ex )
                        {
                            throw ex.getTargetException();
                        }
                        if ( info.equals( clientInfo ) )
                        {
                            matched = true;
                            break;
                        }
                    }
                }
                else
                {
                    // compare with the primary info of this session
                    final Object[] primaryArgs = ReflectionHelper.args( primaryKey );
                    final Method primaryMethod = ReflectionHelper.method( 4444665749823169437L, key );
                    final Object primary;
                    try
                    {
                        primary = primaryMethod.invoke( session, primaryArgs );
                    }
                    catch ( InvocationTargetException ex )
                    {
                        throw ex.getTargetException();
                    }
                    final Object[] infoArgs = ReflectionHelper.args( infoKey );
                    final Method infoMethod = ReflectionHelper.method( 4444842192953967555L, key );
                    final ActivationInfo primaryInfo;
                    try
                    {
                        primaryInfo = (ActivationInfo)infoMethod.invoke( primary, infoArgs );
                    }
                    catch ( InvocationTargetException ex )
                    {
                        throw ex.getTargetException();
                    }
                    matched = info.equals( primaryInfo );
                }
                if ( matched )
                {
                    final Object[] connectionArgs = ReflectionHelper.args( connectionKey );
                    final Method connectionMethod = ReflectionHelper.method( 4429511793140355522L, key );
                    try
                    {
                        return (Connection)connectionMethod.invoke( session, connectionArgs );
                    }
                    catch ( InvocationTargetException ex )
                    {
                        throw ex.getTargetException();
                    }
                }
                skipHasNext = flags == null;
            }
        }
        catch ( Throwable t )
        {
            throw throwClasspathErrorOrNew( t );
        }
    }
    
    private static void throwBrokenMessage( final int n )
    {
        final long n2 = 125337042523037L;
        final String[] flags = ClientSession.activeFlags();
        String s = null;
        switch ( n )
        {
            default:
            {
                s = decodeString( 1306898970 + 47, 1306898970 - 7803, (int)n2 );
                break;
            }
            case 3:
            {
                s = decodeString( 1306898970 + 46, 1306898970 + 18410, (int)n2 );
                break;
            }
        }
        final String s2 = s;
        int n3 = n;
        if ( flags != null )
        {
            switch ( n )
            {
                default:
                {
                    n3 = 2;
                    break;
                }
                case 3:
                {
                    n3 = 3;
                    break;
                }
            }
        }
        final Object[] array = new Object[n3];
        if ( flags != null )
        {
            switch ( n )
            {
                default:
                {
                    array[0] = decodeString( 1306898970 + 49, -1306898970 - 17223, (int)n2 );
                    break;
                }
                case 3:
                {
                    array[0] = decodeString( 1306898970 + 48, 1306898970 - 10945, (int)n2 );
                    break;
                }
            }
        }
        // without flags each case falls through to the next one
        switch ( n )
        {
            default:
            {
                array[1] = decodeString( 1306898970 + 51, -1306898970 - -11505, (int)n2 );
                if ( flags != null )
                {
                    break;
                }
            }
            case 1:
            {
                array[1] = decodeString( 1306898970 + 50, 1306898970 + 3964, (int)n2 );
                if ( flags != null )
                {
                    break;
                }
            }
            case 2:
            {
                array[1] = decodeString( 1306898970 + 53, 1306898970 - 1384, (int)n2 );
                if ( flags != null )
                {
                    break;
                }
            }
            case 3:
            {
                array[1] = decodeString( 1306898970 + 52, -1306898970 - 6972, (int)n2 );
                if ( flags != null )
                {
                    break;
                }
            }
            case 4:
            {
                array[1] = decodeString( 1306898970 + 39, 1306898970 - 710, (int)n2 );
                if ( flags != null )
                {
                    break;
                }
            }
            case 5:
            {
                array[1] = decodeString( 1306898970 + 38, 1306898970 + 4430, (int)n2 );
                break;
            }
        }
        if ( n == 3 || flags == null )
        {
            array[2] = decodeString( 1306898970 + 41, 1306898970 + 111, (int)n2 );
        }
        final String format = String.format( s2, array );
        switch ( n )
        {
            default:
            {
                throw new IllegalStateException( format );
            }
            case 3:
            {
                throw new IllegalArgumentException( format );
            }
        }
    }
    
    private static String decodeString(final int n, final int n2, final int n3 )
    {
        final int n4 = ( n ^ n3 ^ 0x21D4 ) & 0xFFFF;
        if ( DelegatingMessageProvider.decodedStrings[n4] == null )
        {
            final char[] charArray = DelegatingMessageProvider.encodedStrings[n4].toCharArray();
            int n5 = 0;
            switch ( charArray[0] & 0xFF )
            {
                case 0:
                {
                    n5 = 145;
                    break;
                }
                case 1:
                {
                    n5 = 201;
                    break;
                }
                case 2:
                {
                    n5 = 127;
                    break;
                }
                case 3:
                {
                    n5 = 242;
                    break;
                }
                case 4:
                {
                    n5 = 66;
                    break;
                }
                case 5:
                {
                    n5 = 79;
                    break;
                }
                case 6:
                {
                    n5 = 82;
                    break;
                }
                case 7:
                {
                    n5 = 68;
                    break;
                }
                case 8:
                {
                    n5 = 52;
                    break;
                }
                case 9:
                {
                    n5 = 24;
                    break;
                }
                case 10:
                {
                    n5 = 170;
                    break;
                }
                case 11:
                {
                    n5 = 195;
                    break;
                }
                case 12:
                {
                    n5 = 14;
                    break;
                }
                case 13:
                {
                    n5 = 17;
                    break;
                }
                case 14:
                {
                    n5 = 248;
                    break;
                }
                case 15:
                {
                    n5 = 1;
                    break;
                }
                case 16:
                {
                    n5 = 244;
                    break;
                }
                case 17:
                {
                    n5 = 173;
                    break;
                }
                case 18:
                {
                    n5 = 246;
                    break;
                }
                case 19:
                {
                    n5 = 199;
                    break;
                }
                case 20:
                {
                    n5 = 174;
                    break;
                }
                case 21:
                {
                    n5 = 98;
                    break;
                }
                case 22:
                {
                    n5 = 133;
                    break;
                }
                case 23:
                {
                    n5 = 51;
                    break;
                }
                case 24:
                {
                    n5 = 53;
                    break;
                }
                case 25:
                {
                    n5 = 101;
                    break;
                }
                case 26:
                {
                    n5 = 252;
                    break;
                }
                case 27:
                {
                    n5 = 23;
                    break;
                }
                case 28:
                {
                    n5 = 25;
                    break;
                }
                case 29:
                {
                    n5 = 3;
                    break;
                }
                case 30:
                {
                    n5 = 197;
                    break;
                }
                case 31:
                {
                    n5 = 111;
                    break;
                }
                case 32:
                {
                    n5 = 208;
                    break;
                }
                case 33:
                {
                    n5 = 141;
                    break;
                }
                case 34:
                {
                    n5 = 55;
                    break;
                }
                case 35:
                {
                    n5 = 124;
                    break;
                }
                case 36:
                {
                    n5 = 148;
                    break;
                }
                case 37:
                {
                    n5 = 0;
                    break;
                }
                case 38:
                {
                    n5 = 43;
                    break;
                }
                case 39:
                {
                    n5 = 245;
                    break;
                }
                case 40:
                {
                    n5 = 26;
                    break;
                }
                case 41:
                {
                    n5 = 165;
                    break;
                }
                case 42:
                {
                    n5 = 7;
                    break;
                }
                case 43:
                {
                    n5 = 5;
                    break;
                }
                case 44:
                {
                    n5 = 207;
                    break;
                }
                case 45:
                {
                    n5 = 31;
                    break;
                }
                case 46:
                {
                    n5 = 90;
                    break;
                }
                case 47:
                {
                    n5 = 154;
                    break;
                }
                case 48:
                {
                    n5 = 32;
                    break;
                }
                case 49:
                {
                    n5 = 147;
                    break;
                }
                case 50:
                {
                    n5 = 193;
                    break;
                }
                case 51:
                {
                    n5 = 50;
                    break;
                }
                case 52:
                {
                    n5 = 221;
                    break;
                }
                case 53:
                {
                    n5 = 81;
                    break;
                }
                case 54:
                {
                    n5 = 74;
                    break;
                }
                case 55:
                {
                    n5 = 233;
                    break;
                }
                case 56:
                {
                    n5 = 215;
                    break;
                }
                case 57:
                {
                    n5 = 42;
                    break;
                }
                case 58:
                {
                    n5 = 121;
                    break;
                }
                case 59:
                {
                    n5 = 137;
                    break;
                }
                case 60:
                {
                    n5 = 251;
                    break;
                }
                case 61:
                {
                    n5 = 191;
                    break;
                }
                case 62:
                {
                    n5 = 200;
                    break;
                }
                case 63:
                {
                    n5 = 15;
                    break;
                }
                case 64:
                {
                    n5 = 69;
                    break;
                }
                case 65:
                {
                    n5 = 58;
                    break;
                }
                case 66:
                {
                    n5 = 6;
                    break;
                }
                case 67:
                {
                    n5 = 86;
                    break;
                }
                case 68:
                {
                    n5 = 176;
                    break;
                }
                case 69:
                {
                    n5 = 87;
                    break;
                }
                case 70:
                {
                    n5 = 84;
                    break;
                }
                case 71:
                {
                    n5 = 192;
                    break;
                }
                case 72:
                {
                    n5 = 71;
                    break;
                }
                case 73:
                {
                    n5 = 219;
                    break;
                }
                case 74:
                {
                    n5 = 157;
                    break;
                }
                case 75:
                {
                    n5 = 131;
                    break;
                }
                case 76:
                {
                    n5 = 150;
                    break;
                }
                case 77:
                {
                    n5 = 169;
                    break;
                }
                case 78:
                {
                    n5 = 211;
                    break;
                }
                case 79:
                {
                    n5 = 164;
                    break;
                }
                case 80:
                {
                    n5 = 232;
                    break;
                }
                case 81:
                {
                    n5 = 134;
                    break;
                }
                case 82:
                {
                    n5 = 21;
                    break;
                }
                case 83:
                {
                    n5 = 10;
                    break;
                }
                case 84:
                {
                    n5 = 67;
                    break;
                }
                case 85:
                {
                    n5 = 92;
                    break;
                }
                case 86:
                {
                    n5 = 83;
                    break;
                }
                case 87:
                {
                    n5 = 210;
                    break;
                }
                case 88:
                {
                    n5 = 156;
                    break;
                }
                case 89:
                {
                    n5 = 227;
                    break;
                }
                case 90:
                {
                    n5 = 206;
                    break;
                }
                case 91:
                {
                    n5 = 22;
                    break;
                }
                case 92:
                {
                    n5 = 60;
                    break;
                }
                case 93:
                {
                    n5 = 175;
                    break;
                }
                case 94:
                {
                    n5 = 236;
                    break;
                }
                case 95:
                {
                    n5 = 93;
                    break;
                }
                case 96:
                {
                    n5 = 238;
                    break;
                }
                case 97:
                {
                    n5 = 103;
                    break;
                }
                case 98:
                {
                    n5 = 231;
                    break;
                }
                case 99:
                {
                    n5 = 106;
                    break;
                }
                case 100:
                {
                    n5 = 186;
                    break;
                }
                case 101:
                {
                    n5 = 213;
                    break;
                }
                case 102:
                {
                    n5 = 80;
                    break;
                }
                case 103:
                {
                    n5 = 62;
                    break;
                }
                case 104:
                {
                    n5 = 151;
                    break;
                }
                case 105:
                {
                    n5 = 253;
                    break;
                }
                case 106:
                {
                    n5 = 77;
                    break;
                }
                case 107:
                {
                    n5 = 209;
                    break;
                }
                case 108:
                {
                    n5 = 237;
                    break;
                }
                case 109:
                {
                    n5 = 36;
                    break;
                }
                case 110:
                {
                    n5 = 108;
                    break;
                }
                case 111:
                {
                    n5 = 171;
                    break;
                }
                case 112:
                {
                    n5 = 40;
                    break;
                }
                case 113:
                {
                    n5 = 75;
                    break;
                }
                case 114:
                {
                    n5 = 187;
                    break;
                }
                case 115:
                {
                    n5 = 183;
                    break;
                }
                case 116:
                {
                    n5 = 155;
                    break;
                }
                case 117:
                {
                    n5 = 158;
                    break;
                }
                case 118:
                {
                    n5 = 8;
                    break;
                }
                case 119:
                {
                    n5 = 241;
                    break;
                }
                case 120:
                {
                    n5 = 95;
                    break;
                }
                case 121:
                {
                    n5 = 177;
                    break;
                }
                case 122:
                {
                    n5 = 230;
                    break;
                }
                case 123:
                {
                    n5 = 203;
                    break;
                }
                case 124:
                {
                    n5 = 112;
                    break;
                }
                case 125:
                {
                    n5 = 11;
                    break;
                }
                case 126:
                {
                    n5 = 196;
                    break;
                }
                case 127:
                {
                    n5 = 27;
                    break;
                }
                case 128:
                {
                    n5 = 184;
                    break;
                }
                case 129:
                {
                    n5 = 223;
                    break;
                }
                case 130:
                {
                    n5 = 70;
                    break;
                }
                case 131:
                {
                    n5 = 94;
                    break;
                }
                case 132:
                {
                    n5 = 104;
                    break;
                }
                case 133:
                {
                    n5 = 225;
                    break;
                }
                case 134:
                {
                    n5 = 65;
                    break;
                }
                case 135:
                {
                    n5 = 179;
                    break;
                }
                case 136:
                {
                    n5 = 254;
                    break;
                }
                case 137:
                {
                    n5 = 198;
                    break;
                }
                case 138:
                {
                    n5 = 57;
                    break;
                }
                case 139:
                {
                    n5 = 61;
                    break;
                }
                case 140:
                {
                    n5 = 220;
                    break;
                }
                case 141:
                {
                    n5 = 216;
                    break;
                }
                case 142:
                {
                    n5 = 144;
                    break;
                }
                case 143:
                {
                    n5 = 120;
                    break;
                }
                case 144:
                {
                    n5 = 135;
                    break;
                }
                case 145:
                {
                    n5 = 16;
                    break;
                }
                case 146:
                {
                    n5 = 212;
                    break;
                }
                case 147:
                {
                    n5 = 99;
                    break;
                }
                case 148:
                {
                    n5 = 160;
                    break;
                }
                case 149:
                {
                    n5 = 194;
                    break;
                }
                case 150:
                {
                    n5 = 249;
                    break;
                }
                case 151:
                {
                    n5 = 217;
                    break;
                }
                case 152:
                {
                    n5 = 63;
                    break;
                }
                case 153:
                {
                    n5 = 59;
                    break;
                }
                case 154:
                {
                    n5 = 37;
                    break;
                }
                case 155:
                {
                    n5 = 119;
                    break;
                }
                case 156:
                {
                    n5 = 18;
                    break;
                }
                case 157:
                {
                    n5 = 20;
                    break;
                }
                case 158:
                {
                    n5 = 205;
                    break;
                }
                case 159:
                {
                    n5 = 54;
                    break;
                }
                case 160:
                {
                    n5 = 139;
                    break;
                }
                case 161:
                {
                    n5 = 188;
                    break;
                }
                case 162:
                {
                    n5 = 41;
                    break;
                }
                case 163:
                {
                    n5 = 224;
                    break;
                }
                case 164:
                {
                    n5 = 123;
                    break;
                }
                case 165:
                {
                    n5 = 73;
                    break;
                }
                case 166:
                {
                    n5 = 109;
                    break;
                }
                case 167:
                {
                    n5 = 168;
                    break;
                }
                case 168:
                {
                    n5 = 96;
                    break;
                }
                case 169:
                {
                    n5 = 100;
                    break;
                }
                case 170:
                {
                    n5 = 30;
                    break;
                }
                case 171:
                {
                    n5 = 146;
                    break;
                }
                case 172:
                {
                    n5 = 182;
                    break;
                }
                case 173:
                {
                    n5 = 228;
                    break;
                }
                case 174:
                {
                    n5 = 91;
                    break;
                }
                case 175:
                {
                    n5 = 166;
                    break;
                }
                case 176:
                {
                    n5 = 153;
                    break;
                }
                case 177:
                {
                    n5 = 129;
                    break;
                }
                case 178:
                {
                    n5 = 162;
                    break;
                }
                case 179:
                {
                    n5 = 161;
                    break;
                }
                case 180:
                {
                    n5 = 56;
                    break;
                }
                case 181:
                {
                    n5 = 107;
                    break;
                }
                case 182:
                {
                    n5 = 116;
                    break;
                }
                case 183:
                {
                    n5 = 2;
                    break;
                }
                case 184:
                {
                    n5 = 29;
                    break;
                }
                case 185:
                {
                    n5 = 138;
                    break;
                }
                case 186:
                {
                    n5 = 89;
                    break;
                }
                case 187:
                {
                    n5 = 46;
                    break;
                }
                case 188:
                {
                    n5 = 235;
                    break;
                }
                case 189:
                {
                    n5 = 178;
                    break;
                }
                case 190:
                {
                    n5 = 130;
                    break;
                }
                case 191:
                {
                    n5 = 159;
                    break;
                }
                case 192:
                {
                    n5 = 255;
                    break;
                }
                case 193:
                {
                    n5 = 243;
                    break;
                }
                case 194:
                {
                    n5 = 118;
                    break;
                }
                case 195:
                {
                    n5 = 185;
                    break;
                }
                case 196:
                {
                    n5 = 117;
                    break;
                }
                case 197:
                {
                    n5 = 172;
                    break;
                }
                case 198:
                {
                    n5 = 115;
                    break;
                }
                case 199:
                {
                    n5 = 28;
                    break;
                }
                case 200:
                {
                    n5 = 214;
                    break;
                }
                case 201:
                {
                    n5 = 180;
                    break;
                }
                case 202:
                {
                    n5 = 222;
                    break;
                }
                case 203:
                {
                    n5 = 85;
                    break;
                }
                case 204:
                {
                    n5 = 72;
                    break;
                }
                case 205:
                {
                    n5 = 136;
                    break;
                }
                case 206:
                {
                    n5 = 167;
                    break;
                }
                case 207:
                {
                    n5 = 105;
                    break;
                }
                case 208:
                {
                    n5 = 34;
                    break;
                }
                case 209:
                {
                    n5 = 114;
                    break;
                }
                case 210:
                {
                    n5 = 202;
                    break;
                }
                case 211:
                {
                    n5 = 12;
                    break;
                }
                case 212:
                {
                    n5 = 35;
                    break;
                }
                case 213:
                {
                    n5 = 39;
                    break;
                }
                case 214:
                {
                    n5 = 234;
                    break;
                }
                case 215:
                {
                    n5 = 152;
                    break;
                }
                case 216:
                {
                    n5 = 38;
                    break;
                }
                case 217:
                {
                    n5 = 88;
                    break;
                }
                case 218:
                {
                    n5 = 49;
                    break;
                }
                case 219:
                {
                    n5 = 226;
                    break;
                }
                case 220:
                {
                    n5 = 45;
                    break;
                }
                case 221:
                {
                    n5 = 250;
                    break;
                }
                case 222:
                {
                    n5 = 110;
                    break;
                }
                case 223:
                {
                    n5 = 140;
                    break;
                }
                case 224:
                {
                    n5 = 78;
                    break;
                }
                case 225:
                {
                    n5 = 97;
                    break;
                }
                case 226:
                {
                    n5 = 240;
                    break;
                }
                case 227:
                {
                    n5 = 247;
                    break;
                }
                case 228:
                {
                    n5 = 204;
                    break;
                }
                case 229:
                {
                    n5 = 143;
                    break;
                }
                case 230:
                {
                    n5 = 125;
                    break;
                }
                case 231:
                {
                    n5 = 19;
                    break;
                }
                case 232:
                {
                    n5 = 44;
                    break;
                }
                case 233:
                {
                    n5 = 163;
                    break;
                }
                case 234:
                {
                    n5 = 218;
                    break;
                }
                case 235:
                {
                    n5 = 190;
                    break;
                }
                case 236:
                {
                    n5 = 4;
                    break;
                }
                case 237:
                {
                    n5 = 189;
                    break;
                }
                case 238:
                {
                    n5 = 102;
                    break;
                }
                case 239:
                {
                    n5 = 126;
                    break;
                }
                case 240:
                {
                    n5 = 48;
                    break;
                }
                case 241:
                {
                    n5 = 149;
                    break;
                }
                case 242:
                {
                    n5 = 181;
                    break;
                }
                case 243:
                {
                    n5 = 76;
                    break;
                }
                case 244:
                {
                    n5 = 47;
                    break;
                }
                case 245:
                {
                    n5 = 128;
                    break;
                }
                case 246:
                {
                    n5 = 229;
                    break;
                }
                case 247:
                {
                    n5 = 142;
                    break;
                }
                case 248:
                {
                    n5 = 132;
                    break;
                }
                case 249:
                {
                    n5 = 113;
                    break;
                }
                case 250:
                {
                    n5 = 64;
                    break;
                }
                case 251:
                {
                    n5 = 122;
                    break;
                }
                case 252:
                {
                    n5 = 13;
                    break;
                }
                case 253:
                {
                    n5 = 239;
                    break;
                }
                case 254:
                {
                    n5 = 9;
                    break;
                }
                default:
                {
                    n5 = 33;
                    break;
                }
            }
            final int n6 = n5;
            int n7 = ( n2 ^ n3 ) & 0xFF;
            n7 -= n6;
            if ( n7 < 0 )
            {
                n7 += 256;
            }
            int n8 = ( ( n2 ^ n3 ) & 0xFFFF ) >>> 8;
            n8 -= n6;
            if ( n8 < 0 )
            {
                n8 += 256;
            }
            // even and odd positions use separate rolling keys
            for ( int i = 0; i < charArray.length; ++i )
            {
                if ( i % 2 == 0 )
                {
                    final int i2 = i;
                    charArray[i2] ^= (char)n7;
                    n7 = ( ( n7 >>> 3 | n7 << 5 ) ^ charArray[i] ) & 0xFF;
                }
                else
                {
                    final int i3 = i;
                    charArray[i3] ^= (char)n8;
                    n8 = ( ( n8 >>> 3 | n8 << 5 ) ^ charArray[i] ) & 0xFF;
                }
            }
            DelegatingMessageProvider.decodedStrings[n4] = new String( charArray ).intern();
        }
        return DelegatingMessageProvider.decodedStrings[n4];
    }

    private static IllegalStateException throwClasspathErrorOrNot( final IllegalStateException ex )
    {
        return ex;
    }

    private static <T extends Throwable> RuntimeException throwClasspathErrorOrNew( final Throwable t ) throws T
    {
        //noinspection unchecked
        throw (T)t;
    }

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;
    
    static
    {
        final String[] encoded = new String[11];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char segmentLength = '*';
        int position = -1;
        int mask = 17;
        boolean secondSource = false;
        // every segment is preceded by its length and masked with a seven-step key cycle
        while ( true )
        {
            position++;
            final char[] chars = source.substring( position, position + segmentLength ).toCharArray();
            int index = 0;
            do
            {
                final int cycle;
                switch ( index % 7 )
                {
                    case 0:
                    {
                        cycle = 1;
                        break;
                    }
                    case 1:
                    {
                        cycle = 15;
                        break;
                    }
                    case 2:
                    {
                        cycle = 107;
                        break;
                    }
                    case 3:
                    {
                        cycle = 62;
                        break;
                    }
                    case 4:
                    {
                        cycle = 96;
                        break;
                    }
                    case 5:
                    {
                        cycle = 26;
                        break;
                    }
                    default:
                    {
                        cycle = 112;
                        break;
                    }
                }
                chars[index] = (char)( chars[index] ^ ( mask ^ cycle ) );
                index++;
            }
            while ( index < chars.length );
            encoded[count++] = new String( chars ).intern();
            if ( ( position += segmentLength ) < sourceLength )
            {
                segmentLength = source.charAt( position );
                continue;
            }
            if ( secondSource )
            {
                break;
            }
            source = "";
            sourceLength = "".length();
            segmentLength = '\u0014';
            position = -1;
            mask = 93;
            secondSource = true;
        }
        encodedStrings = encoded;
        decodedStrings = new String[11];
    }
}
