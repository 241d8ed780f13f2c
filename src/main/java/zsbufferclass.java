public class zsbufferclass
{
int x,y; //Экранные координаты Z-буфера
int w,h; //Размеры буфера
int NumPhases;
String Name;
boolean FlipX; //Надо ли отражать данный спрайт по Х
int PrevPhase; //Фаза на предыдущем кадре
boolean NeedDraw; //Нужно ли рисовать данный спрайт
public short[][][] ZBuffers;
}
