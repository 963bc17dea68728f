package dorlarel;

/**
 * estructura de datos para rellenar tags
 */
public class TagOracle {

    /**
     * Written after the servicioTag prefix without escaping.
     */
    public String Tag;
    /**
     * XML-escaped before it is placed inside the element.
     */
    public String Valor;

    public TagOracle(String Tag, String Valor) {
        this.Tag = Tag;
        this.Valor = Valor;
    }

    public TagOracle() {

    }
}
