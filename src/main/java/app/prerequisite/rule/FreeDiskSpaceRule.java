/*
 * Checks whether at least one local volume has the configured free space. The constructor turns
 * the "FreeDiskSpace" setting, given in GB, into MB. check() then either walks the Windows drive
 * roots or parses "df -l -k" output on other systems. Both paths store free MB per volume in a
 * TreeMap and set status to met if any single volume reaches the requirement. getDescription and
 * getCurrentValue format those stored figures as GB with two decimals.
 */
package app.prerequisite.rule;

import ds.errmsg.Messages;
import ds.prerequisite.ProductType;
import ds.prerequisite.util.IniStore;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.filechooser.FileSystemView;

public final class FreeDiskSpaceRule extends AbstractRule
{
  private long requiredSpaceMb;
  /**
   * Keys are drive paths or mount points, and values are Long free MB. The TreeMap keeps the keys
   * sorted, so descriptions list volumes in name order.
   */
  private TreeMap freeSpaceByVolume;

  public FreeDiskSpaceRule( ProductType productType )
  {
    super( productType );

    freeSpaceByVolume = new TreeMap();

    requiredSpaceMb = 0;

    freeSpaceByVolume.clear();

    String sectionName = getSectionName( this.productType );
    IniStore settings = getSettings();
    String strRequiredSpaceGb = settings.getValue( sectionName, "FreeDiskSpace", "1" );

    // A missing or empty setting falls back to "1", that is 1024 MB.
    if ( strRequiredSpaceGb == null || strRequiredSpaceGb.length() == 0 )
      strRequiredSpaceGb = "1";

    // The float GB value is multiplied by 1024 and truncated: "1.5" gives 1536 MB, and "0.3" gives
    // about 307.2, stored as 307.
    requiredSpaceMb = (long)( Float.parseFloat( strRequiredSpaceGb ) * 1024.0 );
  }

  /**
   * Starts at not met and switches to met as soon as any kept filesystem has enough space. Later
   * rows never switch it back.
   */
  private void checkUnixDiskSpace()
  {
    // 3 = not met, 1 = met
    status = 3;

    ArrayList allLines = new ArrayList();

    // run df command to list free space
    String[] freeSpaceText = runCommand( new String[] { "df", "-l", "-k" } );

    // skip header at index 0
    for ( int i = 1; i < freeSpaceText.length; i++ )
    {
      String line = freeSpaceText[ i ];

      // A line with no space holds only a filesystem name. It is joined to the front of the next
      // line so that row's columns parse in order. The last line is always kept.
      if ( line.indexOf( " " ) < 0 && i < ( freeSpaceText.length - 1 ) )
      {
        // spill to next line
        freeSpaceText[ i + 1 ] = line + " " + freeSpaceText[ i + 1 ];
      }
      else
        allLines.add( line );
    }

    // parse to list output of df command
    for ( int i = 0; i < allLines.size(); i++ )
    {
      String line = (String)allLines.get( i );

      // Columns are taken by position: the first is the filesystem, the fourth is available KB and
      // the sixth is the mount point. The second, third and fifth are skipped.
      StringTokenizer st = new StringTokenizer( line, " " );

      String filesystem = null; // /dev/abcd1234
      String available = null; // 123456
      String mountPoint = null; // /some/path

      if ( st.hasMoreTokens() )
        filesystem = st.nextToken();

      if ( st.hasMoreTokens() )
        st.nextToken();

      if ( st.hasMoreTokens() )
        st.nextToken();

      if ( st.hasMoreTokens() )
        available = st.nextToken();

      if ( st.hasMoreTokens() )
        st.nextToken();

      if ( st.hasMoreTokens() )
        mountPoint = st.nextToken();

      if ( filesystem == null )
      {
        continue;
      }
      
      // Network shares beginning with "//" and the "tmpfs" and "none" filesystems are not counted.
      if ( filesystem.startsWith( "//" ) )
        continue;
      
      if ( filesystem.equals( "tmpfs" ) )
        continue;

      if ( filesystem.equals( "none" ) )
        continue;
      
      long freeKB = 0;
      long freeMB = 0;

      freeKB = Long.parseLong( available );
      // Integer division by 1024, so 1572864 KB gives 1536 MB and any remainder is dropped.
      freeMB = freeKB / 1024;

      if ( freeMB >= requiredSpaceMb )
      {
        status = 1;
      }

      // A later row with the same mount point replaces the earlier entry.
      freeSpaceByVolume.put( mountPoint, new Long( freeMB ) );
    }
  }

  /**
   * Looks up the MountedDevices value for the drive letter plus colon, such as "C:". It reads the
   * value as two-digit hex bytes, drops zero bytes, and tests the resulting text for the
   * removable-media prefix.
   */
  private boolean isRemovableMedia( File drive )
  {
    String value = queryRegistryValue( "HKLM\\SYSTEM\\MountedDevices", "\\DosDevices\\" + drive.getPath().substring( 0, 2 ) );
    if ( value == null || value.length() == 0 )
      return false;

    // windows system encodes the binary MountedDevices using hex numbers 
    String decoded = "";
    for ( int i = 0; i < value.length(); i += 2 )
    {
      int ch = Integer.parseInt( value.substring( i, i + 2 ), 16 );
      if ( ch > 0 )
        decoded += (char)ch;
    }

    if ( decoded.startsWith( "\\??\\Storage#RemovableMedia" ) )
      return true;

    return false;
  }

  /**
   * Uses the same lookup and hex decoding as isRemovableMedia, but tests for the CD-ROM prefix
   * instead.
   */
  private boolean isCdRom( File drive )
  {
    String value = queryRegistryValue( "HKLM\\SYSTEM\\MountedDevices", "\\DosDevices\\" + drive.getPath().substring( 0, 2 ) );
    if ( value == null || value.length() == 0 )
      return false;

    // windows system encodes the binary MountedDevices using hex numbers 
    String decoded = "";
    for ( int i = 0; i < value.length(); i += 2 )
    {
      int ch = Integer.parseInt( value.substring( i, i + 2 ), 16 );
      if ( ch > 0 )
        decoded += (char)ch;
    }

    if ( decoded.startsWith( "\\??\\IDE#CdRom" ) )
      return true;

    return false;
  }

  protected final void check()
  {
    // Status starts at not met and only becomes met if some drive passes the size test.
    if ( isWindows() )
    {
      status = 3;

      FileSystemView fsv = FileSystemView.getFileSystemView();

      File[] drives = File.listRoots();

      ArrayList volumeNames = new ArrayList();

      for ( int i = 0; i < drives.length; i++ )
      {
        File drive = drives[ i ];

        if ( fsv.isFloppyDrive( drive ) )
        {
          // ignore floppy drive
          continue;
        }

        if ( isRemovableMedia( drive ) )
        {
          // ignore removable media
          continue;
        }

        if ( isCdRom( drive ) )
        {
          // ignore cd-rom
          continue;
        }

        // Drives without a MountedDevices entry are skipped as well. Each kept drive is therefore
        // queried three times.
        String value = queryRegistryValue( "HKLM\\SYSTEM\\MountedDevices", "\\DosDevices\\" + drive.getPath().substring( 0, 2 ) );
        if ( value == null || value.length() == 0 )
          continue;

        volumeNames.add( drive.getAbsolutePath() );

        long freeSpace = drive.getFreeSpace();
        // Shifting by 20 divides by 1048576 bytes: 2147483648 bytes gives 2048 MB.
        long freeMB = freeSpace >> 20;

        if ( freeMB >= requiredSpaceMb )
        {
          status = 1;
        }

        freeSpaceByVolume.put( drive.getAbsolutePath(), new Long( freeMB ) );
      }
    }
    else
    {
      checkUnixDiskSpace();
    }
  }

  public final String getTitle()
  {
    return Messages.getString( "rule.free.diskspace" );
  }

  /**
   * With html true this returns an HTML table. Otherwise it returns fixed-width text. GB
   * figures are MB / 1024 with exactly two decimals in the default locale: 1536 gives "1.50".
   */
  public final String getDescription( boolean html )
  {
    NumberFormat nf = DecimalFormat.getInstance();
    nf.setMaximumFractionDigits( 2 );
    nf.setMinimumFractionDigits( 2 );

    if ( html )
    {
      StringBuffer sb = new StringBuffer();

      sb.append( "<html>" );
      sb.append( "<body>" );

      sb.append( "<table>" );

      String title = getTitle();
      String check = title + ": ";

      if ( status == 1 )
        check += Messages.getString( "require.is.met" );
      else
        check += Messages.getString( "require.not.met" );

      sb.append( "<tr><td colspan=4 nowrap height=35 valign=top>" + check + "</td></tr>" );

      sb.append( "<tr><td nowrap>" + Messages.getString( "rule.required.value" ) + "</td>" );
      sb.append( "<td width=10></td>" );
      sb.append( "<td nowrap align=right>" + nf.format( requiredSpaceMb / 1024.0 ) + " GB</td></tr>" );

      int i = 0;
      // The counter only makes sure the "current values" label appears on the first volume row.
      for ( Iterator it = freeSpaceByVolume.keySet().iterator(); it.hasNext(); i++ )
      {
        String volName = (String)it.next();
        Long freeSpaceLong = (Long)freeSpaceByVolume.get( volName );

        if ( i == 0 )
          sb.append( "<tr><td nowrap>" + Messages.getString( "rule.current.values" ) + "</td>" );
        else
          sb.append( "<tr><td nowrap></td>" );

        sb.append( "<td nowrap width=10>" + volName + "</td>" );
        sb.append( "<td nowrap align=right>" + nf.format( freeSpaceLong.longValue() / 1024.0 ) + " GB</td></tr>" );
      }

      sb.append( "</table>" );

      sb.append( "</body>" );
      sb.append( "</html>" );

      return sb.toString();
    }
    else
    {
      String title = getTitle();
      String check = title + ": ";

      if ( status == 1 )
        check += Messages.getString( "require.is.met" );
      else
        check += Messages.getString( "require.not.met" );

      String value1 = Messages.getString( "rule.required.value" );
      String value2 = Messages.getString( "rule.current.values" );
      String value3 = "";

      value1 = pad( value1, 23, false );
      value2 = pad( value2, 23, false );
      value3 = pad( value3, 23, false );

      // Volume names get at least 5 columns. The number column is as wide as the longest formatted
      // GB figure, required value included, so every row lines up: "1.00" and "120.50" both take 6
      // columns.
      int volNameLenMax = 5;
      int freeSpaceLenMax = 0;

      for ( Iterator it = freeSpaceByVolume.keySet().iterator(); it.hasNext(); )
      {
        String volName = (String)it.next();
        Long freeSpaceLong = (Long)freeSpaceByVolume.get( volName );

        volNameLenMax = Math.max( volNameLenMax, volName.length() );
        freeSpaceLenMax = Math.max( freeSpaceLenMax, nf.format( freeSpaceLong.longValue() / 1024.0 ).length() );
      }

      String requiredValue = nf.format( requiredSpaceMb / 1024.0 );
      freeSpaceLenMax = Math.max( freeSpaceLenMax, requiredValue.length() );

      check += "\n\n";
      check += value1;
      // The required row gets an empty volume column so its figure sits under the volume figures.
      check += " " + pad( "", volNameLenMax, true );
      check += " " + pad( requiredValue, freeSpaceLenMax, true ) + " GB";

      int i = 0;
      for ( Iterator it = freeSpaceByVolume.keySet().iterator(); it.hasNext(); i++ )
      {
        String volName = (String)it.next();
        Long freeSpaceLong = (Long)freeSpaceByVolume.get( volName );

        volName = pad( volName, volNameLenMax, false );
        String freeSpaceValue = pad( nf.format( freeSpaceLong.longValue() / 1024.0 ), freeSpaceLenMax, true );

        if ( i == 0 )
          check += "\n" + value2;
        else
          check += "\n" + value3;

        check += " " + volName;
        check += " " + freeSpaceValue + " GB";
      }

      return check;
    }
  }

  /**
   * Only the presence of the "FreeDiskSpace" key is tested, not its value.
   */
  public final boolean isApplicable()
  {
    String sectionName = getSectionName( productType );

    IniStore settings = getSettings();

    return settings.containsKey( sectionName, "FreeDiskSpace" );
  }

  /**
   * Reports the largest free MB over all volumes, in GB. For 1536 and 3072 it returns "3.00 GB".
   * With an empty map, such as before check() runs, it returns the formatted zero, "0.00 GB".
   */
  public final String getCurrentValue()
  {
    long maxValue = 0;

    for ( Iterator it = freeSpaceByVolume.keySet().iterator(); it.hasNext(); )
    {
      String volumeName = (String)it.next();
      Long freeSpaceLong = (Long)freeSpaceByVolume.get( volumeName );

      if ( freeSpaceLong.longValue() > maxValue )
        maxValue = ( freeSpaceLong.longValue() );
    }

    NumberFormat nf = DecimalFormat.getInstance();
    nf.setMaximumFractionDigits( 2 );
    nf.setMinimumFractionDigits( 2 );

    return nf.format( maxValue / 1024.0 ) + " GB";
  }
}
