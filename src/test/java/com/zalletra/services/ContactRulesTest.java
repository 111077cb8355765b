/*
 * Builds Entity.Contact objects from JSON with Gson in the shape of the server's contact data,
 * runs afterDeserialization, and checks the type, the cleaned value, the link and the location
 * each one gets. contact() repeats the refCode inside contactType and can set one boolean flag
 * there, such as isAddress, isSocial or isCoordinates.
 */
package com.zalletra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which type and link a contact row of the hotel detail gets from the server's contact data. */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

    private static Entity.Contact contact(String refCode, String value, String flag) {
        String json = "{\"refCode\":\"" + refCode + "\",\"contact\":\"" + value + "\",\"contactType\":{\"refCode\":\""
                + refCode + "\"" + (flag == null ? "" : ",\"" + flag + "\":true") + "}}";
        Entity.Contact contact = new Gson().fromJson(json, Entity.Contact.class);
        // Gson only fills fields; this call derives the type, link and location, so every contact
        // built here needs it.
        contact.afterDeserialization();
        return contact;
    }

    @Test
    public void eachContactTypeGetsItsLink() {
        Entity.Contact phone = contact("TELEPHONE", "+351 210 000 123", null);
        assertEquals(Entity.Contact.Type.Phone, phone.getType());
        // Spaces are dropped from the number in the tel: link.
        assertEquals("tel:+351210000123", phone.getURL());
        // The e-mail is trimmed before mailto: is added.
        assertEquals("mailto:desk@hotel.example", contact("EMAIL", " desk@hotel.example ", null).getURL());
        assertEquals("http://www.hotel.example", contact("SITE", "www.hotel.example", null).getURL());
        assertEquals("https://hotel.example/a", contact("SITE", "https://hotel.example/a", null).getURL());
        // An address gets no link.
        assertNull(contact("ADDRESS", "Rua do Recolhimento 12", "isAddress").getURL());
        // Unknown kinds are told by their value.
        assertEquals(Entity.Contact.Type.Email, contact("OTHER", "desk@hotel.example", null).getType());
        // An unknown code is typed by its value, so an @ gives Email and a number gives Phone.
        assertEquals(Entity.Contact.Type.Phone, contact("FAX", "+351 210 000 124", null).getType());
        // A bare social handle becomes its profile link.
        Entity.Contact instagram = contact("ISTAGRAM", "hotelmiradouro", "isSocial");
        // The code ISTAGRAM is read back as INSTAGRAM.
        assertEquals("INSTAGRAM", instagram.getRefCode());
        assertTrue(instagram.getURL(), instagram.getURL().startsWith("http") && instagram.getURL().contains("hotelmiradouro"));
    }

    @Test
    public void coordinatesWithDecimalCommasBecomeALocation() {
        Entity.Contact coordinates = contact("COORDINATES", "38,7122531||-9,1318473", "isCoordinates");
        // Decimal commas become points, the || separator becomes a comma and each number keeps six
        // decimals: 38,7122531 gives 38.712253.
        assertEquals("38.712253,-9.131847", coordinates.getContact());
        assertEquals(38.712253, coordinates.getLocation().getLatitude(), 1e-9);
        assertEquals(-9.131847, coordinates.getLocation().getLongitude(), 1e-9);
        // Text that is not coordinates gives no location.
        assertNull(contact("COORDINATES", "somewhere", "isCoordinates").getLocation());
    }
}
