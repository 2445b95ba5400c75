package pl.torvavik.projects.android.datezone.uncleaned.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.Button;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;

import android.support.annotation.ColorInt;
import pl.torvavik.base.android.utils.graphics.UtilsDrawable;
import pl.torvavik.base.android.utils.resources.UtilsResources;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.android.drawables2.ReflectiveGradientDrawable;
import pl.torvavik.os.settings.DrawableBuilder;

/**
 * Holds one drawable source, chosen by DrawableType at construction. build() resolves it against a
 * Context, keeps the first result as the original, and exposes a mutated copy as the current
 * drawable. Queued transformations then run on that copy.
 */
public class ExtDrawable implements DrawableBuilder {

    public @interface DrawableType {
        int name = 0;
        int color = 1;
        int drawableRes = 2;
        int original = 4;
        int build = -1;
    }
    public static final int DEF_COLOR_1 = Color.BLUE;
    public static final int DEF_COLOR_2 = Color.GRAY;
    public static final int DEF_COLOR_3 = Color.TRANSPARENT;

    /**
     * Flaga NULL koloru
     */
    @ColorInt
    public static final int NO_COLOR_SET = -2;

    private static Logger getRootLogger(){
        return RootLogger.get().getRootLogger();
    }

    /**
     * Zmienna przechowujaca defaultowy drawable kolor caution
     */
    private static DrawableBuilder DEFAULT_CAUTION;

    /**
     * zmienna przechowujaca defaultowy drawable kolor
     */
    private static DrawableBuilder DEFAULT;

    /**
     * zmienna przechowujaca bialy drawable kolor
     */
    private static DrawableBuilder WHITE;

    /**
     * Zmienna hodujaca defaultowy drawable kolor transparent
     */
    private static DrawableBuilder TRANSPARENT;

    /**
     * Zmienna przechowuaca pustego drawabelowego korek
     */
    private static DrawableBuilder EMPTY;

    /**
     * zmienna sygnalizuje czy wykonalismy build
     */
    private boolean _isBuild;

    private DrawableBuilder _defaultBoundedTextExDrawable;
    private DrawableBuilder _defaultBoundedTransExDrawable;

    /**
     * transformacje wykonywane po zbudowaniu drawable
     */
    private List<ImageTransformation> _onPostBuildRunnables =
            new ArrayList<>();
    /**
     * Every transformation is also kept here and never removed, even after the pending list has
     * run. buildAsCopy replays this list on a new instance, so a copy receives the same
     * transformations as this one.
     */
    private List<ImageTransformation> _onPostBuildRunnablesCopy =
            new ArrayList<>();

    /**
     * wewnetrzny ResID potrzebny dla kolorów
     */
    @ColorRes private int _colorRes;

    /**
     * Zmienna przechowujaca key obrazu z nim staly zwiazane
     *
     */
    @Nullable private String _drawableName;

    /**
     * Do jakiego typu naleze
     *
     * @see DrawableType
     */
    @DrawableType
    private int _exType;

    /**
     * oryginalny drawable
     */
    private Drawable _drawableOrg;

    /**
     * aktualny drawable
     */
    @Nullable private Drawable _drawable;

    /**
     * Int Flaga NULL resID
     */
    @AnyRes public static final int NO_RESID = 0;

    /**
     * Int Flaga backup dla drawable kolor lub NULL
     */
    @ColorInt
    private static final int NO_COLOR = 0;

    /**
     * Int Flaga nie okreslona
     */
    private static final int UNSET = -1;

    /**
     * domyslna wartosc
     */
    public static final int ALPHA_NOT_SET = -3;

    /**
     * krancowe wartosci alphy
     */
    public static final int ALPHA_MIN = 0;
    public static final int ALPHA_MAX = 255;


    /**
     * 255 is fully opaque, the upper end of ALPHA_MIN..ALPHA_MAX.
     */
    private int _alpha = 255;

    private int _defaultTextSize;

    /**
     * Int Flaga ReID
     *  zmienna w ktorej przechowujemy
     * ID drawable z zasobów, jesli nie podamy bezpośrednio
     * kolor lub drawable
     */
    @DrawableRes private int _drawableResId;

    /**
     * wewnetrzny ResID przechowujacy storedRes z _drawableName
     */
    private int _storedResFromName;

    /**
     * wlasny warstwowy drawable w drawablu
     */
    private DrawableBuilder _layerBackground;

    public boolean isBuild() {
        return _isBuild;
    }

    /**
     * Before build the transformation is queued in both lists and runs during build. After build
     * it runs at once and is recorded only in the copy list, so later copies still replay it.
     */
    public ExtDrawable addPostBuildRunnable(ImageTransformation runnable){

        if (!isBuild()) {
            this._onPostBuildRunnables.add(runnable);
            this._onPostBuildRunnablesCopy.add(runnable);
        }else {
            runnable.run();
            this._onPostBuildRunnablesCopy.add(runnable);
        }
        return this;
    }
    /**
     * Metoda zwraca dla danego kontextu pusty/przezroczysty drawable
     * @param context kontext
     * @return drawable TRANSPARENT
     */
    public static DrawableBuilder getTRANSPARENT(Context context){
        // Built once with the context of the first call. Later calls return the same instance
        // whatever context they pass.
        if(TRANSPARENT == null){
            TRANSPARENT = new ExtDrawable(android.R.color.transparent, DrawableType.color)
                    .build(context);
        }
        return TRANSPARENT;
    }

    /**
     * Metoda zwraca dla danego kontextu domyslny drawable koloru caution
     * @param context kontext
     * @return drawable kolor caution
     */
    public static DrawableBuilder getDefaultCaution(Context context){
        if(DEFAULT_CAUTION == null){
            DEFAULT_CAUTION = new ExtDrawable(R.color.caution, DrawableType.color)
                    .build(context);
        }
        return DEFAULT_CAUTION;
    }

    /**
     * Metoda zwraza dla danego kontextu domyslny drawable kolor
     * @param context kontext
     * @return drawable kolor domyslny
     */
    public static DrawableBuilder getDEFAULT(Context context){
        if(DEFAULT == null){
            DEFAULT = new ExtDrawable(R.color.pal1_def2_color2, DrawableType.color)
                .build(context);
        }
        return DEFAULT;
    }


    /**
     * Metoda zwraza dla danego kontextu drawable kolor BIALY
     * @param context kontext
     * @return drawable kolor BIALY
     */
    public static DrawableBuilder getWhite(Context context){
        if(WHITE == null){
            WHITE = new ExtDrawable(R.color.white255, DrawableType.color)
                    .build(context);
        }
        return WHITE;
    }

    /**
     * Metoda zwraca drawable kolor EMPTY
     * @return drawable EMPTY
     */
    public static DrawableBuilder getEMPTY(){
        if(EMPTY == null){
            // Uses the build-type constructor. It reports isBuild() true but holds no drawable and
            // cannot be built.
            EMPTY = new ExtDrawable();
        }
        return EMPTY;
    }

    @Override
    public DrawableBuilder setBoundedTextExDrawable(DrawableBuilder boundedTextExDrawable) {
        this._defaultBoundedTextExDrawable = boundedTextExDrawable;
        return this;
    }

    @Override
    public DrawableBuilder getBoundedTextExDrawable() {
        return _defaultBoundedTextExDrawable;
    }

    @Override
    public boolean hasBoundedTextExDrawable() {
        return _defaultBoundedTextExDrawable!=null;
    }

    @Override
    @ColorInt
    public int getTextColor() {
        // Without a bounded text builder, text is white.
        return  hasBoundedTextExDrawable() ?
                getBoundedTextExDrawable().getColorOfDrawable() :
                Color.WHITE;
    }

    @Override
    public DrawableBuilder setBoundedTransExDrawable(DrawableBuilder boundedTransExDrawable) {
        _defaultBoundedTransExDrawable = boundedTransExDrawable;
        return this;
    }

    @Override
    public DrawableBuilder getBoundedTransExDrawable() {
        return _defaultBoundedTransExDrawable;
    }


    /**
     * Metoda sprawdza czy nasz stan drawable jest drawable kolor
     * @return true jesli colorDrawable
     */
    @Override
    public boolean isSolidDrawable(){
        return tryGetAsColorDrawable() != null;
    }

    /**
     * Metoda zwraca drawable kolor jako nowy drawable (dla bezpieczenstwa) lub NULL jesli nie znaleziono
     * @return stan drawable zmieniony na drawable kolor lub null jesli brak koloru
     */
    @Override
    public Drawable getAsNewColorDrawable(Context context,int indexAt){
        int color = getColorOfDrawable(indexAt);
        // NO_COLOR is 0, so a transparent color (alpha 0, RGB 0) also yields null rather than a
        // drawable.
        return color != NO_COLOR ? new ColorDrawable(color) : null;
    }

    @Override
    public boolean hasBoundedTransExDrawable() {
        return _defaultBoundedTransExDrawable!=null;
    }

    /**
     * Metoda zwaraca obecny drawable stand drawable lub transparentny
     * @param context kontext
     * @return aktualny drawable stan lub przezroczysty
     */
    public Drawable getNewDrawableTransNull(Context context){
        // NO_COLOR is 0, so the fallback ColorDrawable is fully transparent.
        return getNewStateDrawable(context,NO_COLOR);
    }

    /**
     * Metoda zwraca stan drawable lub koler jego stan drawable nullował
     *                  @param colorIfNull kolor default
     * @param context  kontext
     * @return stan obecny
     */
    public Drawable getNewStateDrawable(Context context, int colorIfNull){
        // Returns a mutable copy, so changes made by the caller never reach the stored current
        // drawable.
        Drawable currentStateDrawable = peekDrawable();
        Drawable drawOut =
                currentStateDrawable != null ?
                        getDrawableMutableCopy() :
                        new ColorDrawable(colorIfNull);
        return drawOut;
    }

    /**
     * Metoda zwraca LayerDrawable z clipem w podanym kolorze
     * @param clipColor kolor clipa
     * @param bgColor kolor ramki
     * @param elevationColor kolor elewacji
     * @return gotowy LayerDrawable
     */
    public static LayerDrawable  createLayerElevationDrawable(@ColorInt int clipColor, @ColorInt int bgColor, @ColorInt int elevationColor){
        ShapeDrawable clip = new ShapeDrawable();
        clip.getPaint().setColor(clipColor);
        return createLayerElevationDrawable(clip,bgColor,elevationColor);
    }
    /**
     * Metoda zwraca LayerDrawable z podanym clipem
     * @param clip drawable clipa
     * @param bgColor kolor ramki
     * @param elevationColor kolor elewacji
     * @return gotowy LayerDrawable
     */
    public static LayerDrawable  createLayerElevationDrawable(Drawable clip, @ColorInt int bgColor, @ColorInt int elevationColor){
        // Layers are drawn bottom to top: elevation, border, clip. With bounds 100 px high,
        // elevation covers 0-100, border 2-98 and clip 0-95. Rows 95-98 then show the border and
        // rows 98-100 the elevation color. The clip spans the full width and covers the border's
        // sides.
        ShapeDrawable border = new ShapeDrawable();
        border.getPaint().setColor(bgColor);
        //elewacja -> cien
        ShapeDrawable elevation = new ShapeDrawable();
        elevation.getPaint().setColor(elevationColor);
        Drawable[] array1 =
                {elevation, border, clip};
        // tworzymy layer drawable
        LayerDrawable layerList = new LayerDrawable(array1);
        // elewacja
        layerList.setLayerInset(0,0,0,0,0);
        // border
        layerList.setLayerInset(1,2,2,2,2);
        // clip
        layerList.setLayerInset(2, 0, 0, 0, 5);

        return layerList;
    }

    /**
     * Metoda zwraca drawable gradientu z zaokraglonymi rogami
     * @param clipColor color clip
     * @param shadowColor shadow color
     * @return drawable
     */
    private static GradientDrawable createShadowDrawable(@ColorInt int clipColor, @ColorInt int shadowColor) {
        // The gradient runs from clipColor at the bottom to shadowColor at the top. Corners have a
        // 45 px radius.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{clipColor, shadowColor});
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(45);
        return gd;
    }


    /**
     * Rounded rectangle with a 15 px corner radius and a 5 px stroke.
     */
    public static GradientDrawable createRoundedStroke(int bg,int stroke) {
        // initialize a new GradientDrawable
        GradientDrawable gd = new GradientDrawable();

        // set the color for background
        gd.setColor(bg);

        // set rounded corner radius
        gd.setCornerRadius(15);

        // set border stroke color and width
        gd.setStroke(5, stroke);

        return gd;
    }

    /**
     * Metoda kowertująca drawable buttona do typu tint
     * @param button button do konwersji
     * @param color color
     * @return gotowy drawable
     */
    public Drawable convertToDrawableTintCompat(Button button, int color){
        // Index 0 is the left compound drawable and must be set. mutate comes before wrap so the
        // tint does not spread to other drawables sharing its state.
        Drawable inputDrawable = button.getCompoundDrawables()[0];
        Drawable mutated = inputDrawable.mutate();
        Drawable wrappedDrawable =  DrawableCompat.wrap(mutated);
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    /**
     * Metoda dodajaca /warstwe do drawable rameczki border
     * @param src drawable src
     * @param color kolor ramki
     * @param strokeWith szerokosc ramki
     * @return LayerDrawable z drawable i ramka
     */
    public static LayerDrawable addBorderToView(Drawable src, @ColorInt int color, int strokeWith){

        // SHAPE_STROKE for borders
        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setColor(color);
        border.getPaint().setStyle(Paint.Style.STROKE);
        border.getPaint().setStrokeWidth(strokeWith);

        final Drawable imageDrawable = src;
        final Drawable borderDrawable = border;
        // The border is drawn above the source drawable.
        Drawable[] layers = {imageDrawable, borderDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        return layerDrawable;
    }

    @Override
    public DrawableBuilder addPostBuildBorder(@ColorInt int color, int strokeWith) {
        // No color source is given, so the explicit color is used.
        return addPostBuildBorder(this,null,color,strokeWith);
    }

    @Override
    public DrawableBuilder addPostBuildBorder( DrawableBuilder extDrawableColorFrom, int strokeWith) {
        // NO_COLOR is only a placeholder. The color is taken from extDrawableColorFrom when the
        // transformation runs.
        return addPostBuildBorder(this,extDrawableColorFrom,NO_COLOR,strokeWith);
    }

    @Override
    public DrawableBuilder addPostBuildBorder(DrawableBuilder exDrawableApplyTo,
                                              final DrawableBuilder extDrawableColorCopy,
                                              final @ColorInt int color,
                                              final int strokeWith){
        // The color source is read when the transformation runs, not when it is added. The result
        // replaces the target's current drawable, or this instance's drawable when there is no
        // target.
        return addPostBuildRunnable(new ImageTransformation(exDrawableApplyTo) {
                    @Override
                    public void run() {
                        Drawable src  = getTarget() != null? getTarget().getDrawable() : ExtDrawable.this.getDrawable();

                        if (src != null) {
                            int colorToUSe = extDrawableColorCopy != null ? extDrawableColorCopy.getColorOfDrawable() : color;
                            if (colorToUSe != Color.TRANSPARENT) { // a colour value, not the resource id
                                Drawable mutateBordered =
                                        addBorderToView(src, colorToUSe, strokeWith);
                                if (getTarget() != null) {
                                    getTarget().setPostDrawable(mutateBordered);
                                } else {
                                    ExtDrawable.this.setPostDrawable(mutateBordered);
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Metoda zwraca resID dla danego extDrawable
     * @return resid
     */
    public @DrawableRes int getDrawableResId(){
        int drawableResId;
        // Resource id by source type. For name it is known only after a build has looked the name
        // up. The build and original types give -1.
        switch (_exType) {
            case DrawableType.name:
                drawableResId = _storedResFromName;
                break;
            case DrawableType.color:
                drawableResId = _colorRes;
                break;
            case DrawableType.drawableRes:
                drawableResId = _drawableResId;
                break;
            default:
                drawableResId = -1;
        }
        return drawableResId;
    }
    @Override
    public int getDefaultTextSizePx() {
        return _defaultTextSize;
    }

    @Override
    public float getDefaultTextSizeSp(Context context) {
        // For example, 42 px at a scaledDensity of 3.0 gives 14 sp.
        return pxToSp(_defaultTextSize,context );
    }

    @Override
    public void setTextSize(int pixelSize) {
        _defaultTextSize = pixelSize;
    }

    private float pxToSp(float dp,Context context) {
        return dp / context.getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public DrawableBuilder addBackgroundLayer(DrawableBuilder layerBackground) {
        // ALPHA_NOT_SET leaves the stored alpha as it is.
        return addBackgroundLayer(layerBackground,ALPHA_NOT_SET);
    }

    @Override
    public DrawableBuilder addBackgroundLayer(DrawableBuilder layerBackground,int alpha) {
        this._layerBackground = layerBackground;
        if(alpha != ALPHA_NOT_SET)
            setBuilderAlpha(alpha);
        return this;
    }

    @Override
    public DrawableBuilder addTransformations(List<ImageTransformation> postBuildRunnables,
                                              DrawableBuilder target) {
        // Appended to both the pending list and the copy list. setRunnablesTarget then retargets
        // every pending transformation, including ones queued earlier.
        this._onPostBuildRunnables.addAll(postBuildRunnables);
        this._onPostBuildRunnablesCopy.addAll(postBuildRunnables);
        this.setRunnablesTarget(target);
        return this;
    }

    /**
     * Metoda zwracajaca kopie z nalozonymi transformacjami
     * @param context kontext w którym to utworzyc
     * @return  {@link DrawableBuilder}
     */
    @Override
    public DrawableBuilder asCopy(Context context){
        // Black is used only when there is no original to copy.
        return buildAsCopy(context, Color.BLACK);
    }

    @Override
    public Drawable copy(Context context, int colorIfNull) {
        return buildAsCopy(context, colorIfNull).getDrawable();
    }

    /**
     * Metoda wywolywana przez postBuild na ustawianie nowego drawable
     */
    @Override
    public void setPostDrawable(Drawable d) {
        // Transformations replace only the current drawable; the original stays as first built.
        setDrawable(d);
    }

    /**
     * Metoda zwraca liste runnableów
     *
     * @return runnable do zrobienia
     */
    public List<ImageTransformation> getPostRunnables() {
        return _onPostBuildRunnables;
    }

    /**
     * metoda ustawia targeta na którym to wykonywane sa  rozkazy
     *
     * @param target target dla runabble
     */
    public void setRunnablesTarget(DrawableBuilder target) {
        for (ImageTransformation edr : getPostRunnables()) {
            edr.setTarget(target);
        }
    }

    @Override
    public Drawable copy(Context context) {
        return copy(context, NO_COLOR);
    }

    protected Drawable getOriginal() {
        return _drawableOrg;
    }

    /**
     * Konstruktor glowny ustawiajacy typ i zasob
     *
     * @param drawable gotowy drawable dla typu original
     * @param resId resID koloru lub drawable
     * @param resType typ z {@link DrawableType}
     * @throws java.lang.ExceptionInInitializerError zle resType dla konteneru
     */
    private ExtDrawable(@Nullable Drawable drawable, @AnyRes int resId, @DrawableType int resType)
            throws ExceptionInInitializerError {
        // The type decides which field the resource id fills. The build type marks the instance as
        // built without any drawable. The name type gets its name set by the calling constructor.
        this._exType = resType;
        switch (resType) {
            case DrawableType.build:
                this._isBuild = true;
                break;
            case DrawableType.name:
                break;
            case DrawableType.color:
                this._colorRes = resId;
                break;
            case DrawableType.drawableRes:
                this._drawableResId = resId;
                break;
            case DrawableType.original:
                setOriginal(drawable);
                break;
            default:
                // An unknown type fails at construction. The public (int, type) constructor also
                // accepts original with a null drawable; that instance then fails at build.
                throw new ExceptionInInitializerError("Need supply valid res type for container");
        }
    }

    /**
     * Konstruktor domyslny
     */
    private ExtDrawable() {
        this(null, NO_RESID,DrawableType.build);
    }

    /**
     * Konstruktor dla plików o nazwie
     *
     * @param drawableName dest drawableName dla naszego ExDrawablea
     * @throws java.lang.ExceptionInInitializerError zle resType dla konteneru
     */
    public ExtDrawable(String drawableName) throws ExceptionInInitializerError{
        this(null,NO_RESID,DrawableType.name);
        setDrawableName(drawableName);
    }

    /**
     * Konstruktor dla gotowego drawable
     *
     * @throws java.lang.ExceptionInInitializerError zle resType dla konteneru
     */
    public ExtDrawable(final Drawable drawable) throws ExceptionInInitializerError{
        this(drawable, NO_RESID,DrawableType.original);
    }

    /**
     * Konstruktor dla drawableResId z róznych źródeł
     *
     * @param drawableResId resID drawable z resourców
     * @throws java.lang.ExceptionInInitializerError przekazany resID
     */
    public ExtDrawable(@DrawableRes int drawableResId) throws ExceptionInInitializerError {
        this(null,drawableResId, DrawableType.drawableRes);
    }

    /**
     * Konstruktor uniwersalny przyjmójacy drawableResId
     * @param colorDrawableOrBitmapOrZeroRes resID koloru lub drawable
     * @param resType typ z {@link DrawableType}
     *
     * @throws java.lang.ExceptionInInitializerError przekazany resID
     */
    public  ExtDrawable(int colorDrawableOrBitmapOrZeroRes, @DrawableType int resType) throws
            ExceptionInInitializerError{
        this(null,colorDrawableOrBitmapOrZeroRes,resType);
    }

    /**
     * Metoda ustawia oryginalny drawable
     *
     * @param d nowy oryginalny drawable
     */
    protected void setOriginal(Drawable d) {
        // The original is set once. Later calls, including those from rebuilds, are ignored while
        // one is held.
        if (this._drawableOrg == null) {
            this._drawableOrg = d;
        }
    }

    /**
     * gettery i settery
     */
    @Override
    @Nullable
    public  Drawable getDrawable() {
        return this._drawable;
    }

    /**
     * Metoda ustawiajaca aktualny drawable
     *
     * @param drawable drawable
     */
    protected void setDrawable(Drawable drawable) {
        this._drawable = drawable;
    }


    /**
     * Metoda zwraca mutowalną kopie drawable
     * @param d drawable do skopiowania
     * @return gotowy drawable
     */
    public static Drawable getDrawableMutableCopy(Drawable d){
        // A null input gives null. Otherwise the constant-state copy is mutated, so it does not
        // share state with d.
        Drawable newDrawable = getNewConstantStateDrawable(d);
        return d != null ? newDrawable.mutate() : newDrawable;
    }


    /**
     * Metoda zwraca z konstat state zawsze nowy czysty drawable do edycji
     * @return gotowy drawable
     */
    @Override
    public Drawable getDrawableMutableCopy(){
        Drawable currDrawable = peekDrawable();
        return getDrawableMutableCopy(currDrawable);
    }


    public Drawable getDrawableOriginalMutableCopy(){
        Drawable currDrawable = getOriginal();
        return getDrawableMutableCopy(currDrawable);
    }
    /**
     * zwraca nowy ConstantState.newDrawable() lub null
     * @param d drawable z instance state do skopiowania i otworzenia nowe
     * @return nowy drawable ze stanu
     */
    public static Drawable getNewConstantStateDrawable(Drawable d){
        // A non-null d without a constant state is returned as it is.
        return  d!= null ?
                // odczytujemy co stoi w state
                (d.getConstantState() != null ? d.getConstantState().newDrawable() : d) :
                d;
    }


    public static Drawable getOrNewColorDrawable(Drawable d,int colorIfNull){
        return  d!= null ?
                getNewConstantStateDrawable(d) :
                new ColorDrawable(colorIfNull);
    }

    /**
     * Metoda zwraca @link{_drawable} drawable
     * @return zawsze drawable lub NULL
     * @link{_drawable}
     */
    private @Nullable Drawable peekDrawable(){
        return this._drawable;
    }
    /**
     * Metoda zwraca lub tworzy nowy drawable z podanego kontextu
     *
     * @param context kontext z ktory, ciagniemy info
     * @return gotowy drawable - nie jest jego definicja kopia!
     */
    public @NonNull Drawable buildDrawable(Context context) throws ExceptionInInitializerError{
        // Builds only when there is no current drawable yet, so a second call never re-reads
        // resources. The value returned is the current drawable after any building.
        Drawable currDrawable = peekDrawable();
        if(currDrawable == null){
            build(context);
        }
        return peekDrawable();

    }


    /**
     * Metoda zwraca drawable z zasobow
     * @param context kontext zasobów
     * @param id id drawable
     * @return gotowy drawable
     */
    private Drawable getDrawableFromDrawableResId(Context context ,@DrawableRes int id){
        return UtilsDrawable.getDrawableFromDrawableResId(context,id);
    }

    /**
     * metodka tworzy nowy drawable koloru substytuująca
     *
     * @param context     kontext dla którego to robimy
     * @param memberColor kolor zasób koloru default
     */
    @SuppressLint("NewApi")
    private ColorDrawable getNewColorDrawable(Context context, @ColorRes int memberColor) {
        // Without a context or resources the color falls back to transparent. On M and later the
        // theme-aware overload is called with no theme.
        int resColor = Color.TRANSPARENT;
        Resources res = context != null ? context.getResources() : null;
        if (res != null) {
            // dla nowych api coloró
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resColor = res.getColor(memberColor, null);
            } else {// dla starych -deprecated
                resColor = res.getColor(memberColor);
            }
        }
        // ustawiamy defaultowy drawable nowy kolor
        return new ColorDrawable(resColor);
    }

    @Nullable
    public ColorDrawable tryGetAsColorDrawable(){
        Drawable adrawable =  peekDrawable();
        return  tryGetColorDrawable(adrawable);
    }

    @Nullable
    public ColorDrawable tryGetColorDrawable(Drawable drawable){
        Class<? extends Drawable> cls = drawable == null? null: drawable.getClass();
        // Subclasses of ColorDrawable count as color drawables too.
        return cls != null && ColorDrawable.class.isAssignableFrom(cls) ?
                (ColorDrawable)drawable :
                null;
    }

    @Nullable
    public ReflectiveGradientDrawable tryGetAsColorGradientDrawable(Drawable drawable){
        Class<? extends Drawable> cls = drawable == null? null: drawable.getClass();
        return cls != null && ReflectiveGradientDrawable.class.isAssignableFrom(cls) ?
                (ReflectiveGradientDrawable)drawable :
                null;
    }

    @Nullable
    public LayerDrawable tryGetAsLayerDrawable(Drawable drawable){
        Class<? extends Drawable> cls = drawable == null? null: drawable.getClass();
        return cls != null && LayerDrawable.class.isAssignableFrom(cls) ?
                (LayerDrawable)drawable :
                null;
    }
    @Override
    public @ColorInt int getColorOfDrawable() {
        Drawable adrawable =  peekDrawable();
        return getColorOfDrawable(adrawable,0);
    }

    @ColorInt
    public int getColorOfDrawable(Drawable drawable){
        return getColorOfDrawable(drawable,0);
    }
    public @ColorInt int getColorOfDrawable(int indexAt) {
        Drawable adrawable =  peekDrawable();
        return getColorOfDrawable(adrawable,indexAt);
    }

    public @ColorInt int getColorOfDrawable(Drawable drawable,int indexAt) {
        // Returns NO_COLOR (0) when no color can be read: null input, an unknown type, an index
        // out of range, or a gradient without colors. 0 is also the value of a fully transparent
        // color, so the two cannot be told apart.
        int colorOfDrawable = NO_COLOR;
        if(drawable != null) {
            Class<? extends Drawable> cls = drawable.getClass();
            if(cls !=null) {
                // ColorDrawable is tested first; indexAt is ignored for it.
                if (ColorDrawable.class.isAssignableFrom(cls)) {
                    ColorDrawable colorDrawable = tryGetColorDrawable(drawable);
                    colorOfDrawable = colorDrawable.getColor();
                } else if (GradientDrawable.class.isAssignableFrom(cls) &&
                        !ReflectiveGradientDrawable.class.isAssignableFrom(cls)) {
                    // A plain GradientDrawable is wrapped into a ReflectiveGradientDrawable only
                    // to read its colors. Passing false keeps the current drawable unchanged. The
                    // recursive call then takes the reflective branch, because that type is
                    // excluded from this one.
                    ReflectiveGradientDrawable reflectiveGradientDrawable =
                            buildAsColorGradientDrawable(drawable,false);
                    colorOfDrawable = getColorOfDrawable(reflectiveGradientDrawable, indexAt);
                }else if (ReflectiveGradientDrawable.class.isAssignableFrom(cls)) {

                    ReflectiveGradientDrawable reflectiveGradientDrawable = tryGetAsColorGradientDrawable(drawable);

                    if(reflectiveGradientDrawable != null) {
                        int[] colors = reflectiveGradientDrawable.getColors();
                        // indexAt picks the gradient color. For example, colors {red, blue} with
                        // indexAt 1 give blue, and indexAt 2 gives NO_COLOR.
                        if (colors != null && colors.length > indexAt) {
                            colorOfDrawable = colors[indexAt];
                        }
                    }
                } else if (LayerDrawable.class.isAssignableFrom(cls)) {

                    LayerDrawable layerDrawable = tryGetAsLayerDrawable(drawable);
                    // The same indexAt picks the layer and then the color inside that layer.
                    // indexAt 1 reads layer 1 and, if that layer is a gradient, its second color.
                    if(layerDrawable.getNumberOfLayers() > indexAt) {
                        Drawable layerAt = layerDrawable.getDrawable(indexAt);
                        // rekurencja child
                        colorOfDrawable = getColorOfDrawable(layerAt, indexAt);
                    }
                }
            }
        }

        return colorOfDrawable;
    }

    /**
     * Metoda tworzy drawable jako kolor gradient z aktualnego stanu
     * @param d drawable do edythowania
     * @param setFlag flga określająca czy mamy zmienic stan
     * @return nowy drawable
     */
    private ReflectiveGradientDrawable buildAsColorGradientDrawable(Drawable d,boolean setFlag){
        ReflectiveGradientDrawable reflectiveGradientDrawable = new ReflectiveGradientDrawable(d);
        if(setFlag)
            setDrawable(reflectiveGradientDrawable);
        return reflectiveGradientDrawable;
    }

    /**
     * metoda ustawia  defaultowy drawable ResID
     *
     * @param drawableResId resID obrazu
     * @return DRAWAB chain
     */
    private ExtDrawable setDrawableResId(int drawableResId) {
        this._drawableResId = drawableResId;
        return this;
    }

    /**
     * Metoda ustawia nazwe nasego drawable w zasobach
     *
     * @param drawableName jego nazwa
     * @return chain
     */
    private ExtDrawable setDrawableName(String drawableName) {
        this._drawableName = drawableName;
        return this;
    }

    /**
     * Metoda ustawia alpha dla naszego drawable
     *
     * @param alpha 0-255
     * @return DRAWABLE CHAIN
     */
    public ExtDrawable setBuilderAlpha(int alpha) {
        this._alpha = alpha;
        return this;
    }

    /**
     * Metoda zwaraca ID zasobu po nazwie
     *
     * @param context kontext z ktorego cigniemy info
     * @param dName   nazwa obrazu ktory szukamy
     * @return resID drawable
     */
    private @DrawableRes int getDrawableResIdForName(Context context, String dName) {
        int drawableId =
                UtilsResources.getDrawableResId(context,dName);
        return drawableId;
    }

    /**
     * The copy starts from the original drawable, not the current one, so transformations already
     * applied here are not baked in. The copy list then replays them once on the new instance,
     * which targets itself. An instance made by the no-argument constructor has type build and no
     * original, so its build throws here.
     */
    protected DrawableBuilder buildAsCopy(Context context,int colorIfNull)
            throws ExceptionInInitializerError{
        // budujemy drawable
        buildDrawable(context);
        Drawable originalCopy = getDrawableOriginalMutableCopy();
        Drawable crDrawable =  originalCopy != null ?originalCopy:   new ColorDrawable(colorIfNull) ;
        ExtDrawable copy = new ExtDrawable(crDrawable);
        DrawableBuilder copyBuilder =
                copy
                    .addTransformations(_onPostBuildRunnablesCopy,copy);
        // Only the bounded text builder is copied, as its own copy. The bounded trans builder is
        // not carried over.
        if(hasBoundedTextExDrawable()){
            DrawableBuilder out = getBoundedTextExDrawable().asCopy(context);
            copyBuilder.setBoundedTextExDrawable(out);
        }
        DrawableBuilder out = copyBuilder.build(context, true);
        return out;
    }

    /**
     * Metoda tworzy drawable z przekazanego kontext,
     *
     * @param context kontext w ktorym ma zostac zbudowany drawable
     * @return DRAWABLE CHAIN
     * @throws java.lang.ExceptionInInitializerError nie mozna bylo utworzyc drawable
     */
    @Override
    public DrawableBuilder build(Context context)
            throws ExceptionInInitializerError{
        return build(context,true);
    }

    @Override
    public DrawableBuilder build(Context context,boolean callPost)
            throws ExceptionInInitializerError{
        // Any drawable returned is used; a null one ends the build with
        // ExceptionInInitializerError. The build type (-1) reaches the default branch of
        // getDrawableForExType and throws there.
        Drawable drawable =  getDrawableForExType(context,_exType);
        // tu NIGDY nie moze byc null jesli by byl to nie pasuje fo konstruktować prziod build'em
        if(drawable != null){
            // ustawiamy oryginale
            setOriginal(drawable);
            Drawable.ConstantState cs = drawable.getConstantState();

            // newDrawable plus mutate gives this instance its own state. Changing its alpha, color
            // or bounds then does not affect other drawables loaded from the same resource.
            Drawable createDrawable = cs != null ? cs.newDrawable() : drawable;

            Drawable mutated = createDrawable.mutate();

            setDrawable(mutated);

        }else{
            throw  new ExceptionInInitializerError("ExDrawable build failed! as drawable null for type "+_exType);
        }
// wykonanie runnables
        if(callPost && hasUnscheduledTransformation())
            applyPostRunnables();
        //utawiamy ze jest build
        _isBuild = true;
        return this;
    }

    private Drawable getDrawableForExType(Context context,@DrawableType int exType){
        Drawable drawable = null;
        switch (exType) {
            case DrawableType.name:
                // The id looked up from the name is stored so getDrawableResId can return it after
                // build.
                int storedResFromName = getDrawableResIdForName(context,_drawableName);
                this._storedResFromName = storedResFromName;
                drawable = getDrawableFromDrawableResId(context,storedResFromName);
                break;
            case DrawableType.color:
                drawable = getNewColorDrawable(context,_colorRes);
                break;
            case DrawableType.drawableRes:
                drawable = getDrawableFromDrawableResId(context,_drawableResId);
                break;
            case DrawableType.original:
                drawable = getOriginal();
                break;
            default:
                throw new ExceptionInInitializerError("Need supply valid res type for container" +
                        " before build ExDrawable!");
        }
        return drawable;
    }

    private boolean hasUnscheduledTransformation() {
        return !_onPostBuildRunnables.isEmpty();
    }

    /**
     * metoda wykonuje runnables po zbudowaniu drawable
     */
    private void applyPostRunnables() {
        List<ImageTransformation> runnables =  this.getPostRunnables();
        // The loop walks a snapshot. A transformation that queues another one while running then
        // does not change the list being iterated; each one run is taken off the queue.
        List<ImageTransformation> snapshot = new ArrayList<>(runnables);
        for (Runnable r : snapshot) {
            try {
                r.run();
            } finally {
                runnables.remove(r);
            }
        }
    }

    private Drawable createMutableDrawable(Drawable backgroundDrawable){
        Bitmap out = null;
        if (BitmapDrawable.class.isAssignableFrom(backgroundDrawable.getClass())) {
            out = ((BitmapDrawable) backgroundDrawable).getBitmap();
        }
        // Only a BitmapDrawable gives a bitmap, copied as a mutable ARGB_8888 bitmap. Any other
        // drawable yields a BitmapDrawable without a bitmap.
        return new BitmapDrawable(out != null ? out.copy(Bitmap.Config.ARGB_8888,true): out);
    }

    private boolean isMutable(Drawable backgroundDrawable){
        // True for any non-bitmap drawable, a BitmapDrawable without a bitmap, or a mutable
        // bitmap.
        return  !BitmapDrawable.class.isAssignableFrom(backgroundDrawable.getClass()) ||
                (((BitmapDrawable)backgroundDrawable).getBitmap() == null ||
                (((BitmapDrawable)backgroundDrawable).getBitmap().isMutable()));
    }


}
