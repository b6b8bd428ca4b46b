import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Connects through DriverManager to a SequeLink server, such as the stand-in, runs a query and
 * prints its rows. Arguments: the URL (default jdbc:sequelink://localhost:4003) and the query.
 */
public class Query {
    public static void main(String[] args) throws Exception {
        // Both arguments are optional, but the first is always the URL, so a query can only be
        // given after a URL.
        String url = args.length > 0 ? args[0] : "jdbc:sequelink://localhost:4003";
        String sql = args.length > 1 ? args[1] : "select x, x * x as square from system_range(1, 5)";
        try (Connection con = DriverManager.getConnection(url);
             Statement stmt = con.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            StringBuilder line = new StringBuilder();
            // JDBC column indexes start at 1, and only columns after the first get a leading tab.
            for (int i = 1; i <= md.getColumnCount(); i++) {
                line.append(i > 1 ? "\t" : "").append(md.getColumnLabel(i));
            }
            System.out.println(line);
            while (rs.next()) {
                line.setLength(0);
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // getString gives null for SQL NULL, which the builder appends as the text
                    // null.
                    line.append(i > 1 ? "\t" : "").append(rs.getString(i));
                }
                System.out.println(line);
            }
        }
    }
}
