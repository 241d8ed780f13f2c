import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

//архив с данными игры, прочитанный из массива байтов
public class jarfile
{
 Hashtable Entries = new Hashtable(); //имя файла -> байты файла

 public jarfile(byte[] Data)
 {
  try
  {
   ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(Data));
   byte[] Buf = new byte[4096];
   ZipEntry Entry;
   while((Entry = zis.getNextEntry()) != null)
   {
    ByteArrayOutputStream Bytes = new ByteArrayOutputStream();
    int n;
    while((n = zis.read(Buf)) > 0) Bytes.write(Buf, 0, n);
    // a later entry with the same name replaces an earlier one; directory entries are stored as
    // empty arrays
    Entries.put(Entry.getName(), Bytes.toByteArray());
   }
  }
  catch(IOException e)
  {
   System.out.println("jarfile() fail");
   e.printStackTrace();
   // any read error ends the constructor unchecked, so no partly filled archive is handed out
   throw new RuntimeException(e);
  }
 }

 //байты файла с именем Name, null если его нет
 public byte[] getResource(String Name)
 {
  return (byte[])Entries.get(Name);
 }
}
