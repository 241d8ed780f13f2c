//////////////////////////////////////////////////////////////////////////////////////////////////
public class spritedescclass
{
int x,y; //Координата
 int NumPhases;
 String FilePrefix; //Часть строки имени файла, предшествующая номеру
 String FileSuffix; //Часть строки имени файла, следующая за номером

public spritedescclass(int xNew, int yNew, int NumPhasesNew, String FilePrefixNew, String FileSuffixNew)
    {
     x = xNew;
     y = yNew;

     NumPhases = NumPhasesNew;
     FilePrefix = FilePrefixNew;
     FileSuffix = FileSuffixNew;
    }
}
